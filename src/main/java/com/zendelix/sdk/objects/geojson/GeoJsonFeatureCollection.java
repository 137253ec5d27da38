/*
 * A feature collection holds an ordered list of features plus any other top-level JSON members.
 * When reading, Jackson routes those members through the any-setter into an insertion-ordered map,
 * and when writing, the any-getter puts them back beside "features". Listing "type" in
 * @JsonIgnoreProperties keeps the incoming type out of that map while getType is still written.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A GeoJSON feature collection; its members besides "features" (such as "meta" and "settings") are read with {@link #get}. */
@JsonIgnoreProperties(value = "type", allowGetters = true)
public class GeoJsonFeatureCollection extends GeoJson {
    private List<GeoJsonFeature> features = new ArrayList<>();
    /**
     * LinkedHashMap keeps foreign members in the order they were read or set, so the written JSON
     * keeps that order.
     */
    private final Map<String, Object> members = new LinkedHashMap<>();

    @Override
    public Type getType() {
        return Type.FEATURE_COLLECTION;
    }

    public List<GeoJsonFeature> getFeatures() {
        return features;
    }

    /** A foreign member of the collection, as JSON reads it (maps, lists, strings, numbers), or null. */
    public Object get(String name) {
        return members.get(name);
    }

    /**
     * Jackson calls this for each unknown property. A repeated name overwrites the earlier value.
     */
    @JsonAnySetter
    private void set(String name, Object value) {
        members.put(name, value);
    }

    @JsonAnyGetter
    private Map<String, Object> getMembers() {
        return members;
    }

    @Override
    public List<ApiLocation> joinedCoordinates() {
        List<ApiLocation> locations = new ArrayList<>();
        // Each feature's positions are appended in feature order, so an empty collection yields an
        // empty list.
        for (GeoJsonFeature feature : features) {
            locations.addAll(feature.joinedCoordinates());
        }
        return locations;
    }

    /**
     * The copy shares the features list itself but copies the member map. Setting members on the
     * builder leaves this collection alone, while mutating the shared features list affects both.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.collection.features = features;
        builder.collection.members.putAll(members);
        return builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GeoJsonFeatureCollection collection = new GeoJsonFeatureCollection();

        public Builder features(List<GeoJsonFeature> features) {
            collection.features = features;
            return this;
        }

        /**
         * Adds or overwrites a foreign member. For example, a "meta" map with a numeric "length"
         * is what Segment.Builder.from reads back.
         */
        public Builder set(String name, Object value) {
            collection.members.put(name, value);
            return this;
        }

        public GeoJsonFeatureCollection build() {
            return collection;
        }
    }
}
