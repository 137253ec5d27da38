/*
 * A feature wraps one geometry and a raw JSON properties node, and its positions are those of its
 * geometry. The nested Builder fills a fresh instance field by field.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.databind.JsonNode;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.List;

/** A GeoJSON feature: a geometry and its properties. */
public class GeoJsonFeature extends GeoJson {
    private GeoJsonGeometry geometry;
    private JsonNode properties;

    @Override
    public Type getType() {
        return Type.FEATURE;
    }

    public GeoJsonGeometry getGeometry() {
        return geometry;
    }

    public JsonNode getProperties() {
        return properties;
    }

    @Override
    public List<ApiLocation> joinedCoordinates() {
        // A feature without a geometry yields a new empty list, not null.
        return geometry == null ? new ArrayList<>() : geometry.joinedCoordinates();
    }

    /**
     * The copy shares the same geometry and properties objects. The builder can only replace the
     * geometry, so properties always carry over.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.feature.geometry = geometry;
        builder.feature.properties = properties;
        return builder;
    }

    public static class Builder {
        private final GeoJsonFeature feature = new GeoJsonFeature();

        public Builder geometry(GeoJsonGeometry geometry) {
            feature.geometry = geometry;
            return this;
        }

        /**
         * Returns the same instance on each call, so setter calls after build change the built
         * feature.
         */
        public GeoJsonFeature build() {
            return feature;
        }
    }
}
