/*
 * Abstract base of the GeoJSON model: each subclass reports its Type and flattens its positions
 * into ApiLocation lists, and asJson writes any of them through the shared Jackson mapper. Type
 * maps each constant to the GeoJSON "type" string in both directions.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.List;

/** A GeoJSON object (RFC 7946). */
public abstract class GeoJson {

    public enum Type {
        POINT("Point"), MULTI_POINT("MultiPoint"), LINE_STRING("LineString"), FEATURE("Feature"), FEATURE_COLLECTION("FeatureCollection");

        @JsonValue
        public final String mRawValue;

        Type(String rawValue) {
            mRawValue = rawValue;
        }

        /**
         * Searches all five constants in turn. An unknown or null raw value yields null rather
         * than an exception, so callers must check the result.
         */
        @JsonCreator
        public static Type fromRawValue(String rawValue) {
            for (Type type : values()) {
                if (type.mRawValue.equals(rawValue)) {
                    return type;
                }
            }
            return null;
        }
    }

    public abstract Type getType();

    /** All positions of this object, in order, features and geometries joined. */
    public abstract List<ApiLocation> joinedCoordinates();

    /** This object as GeoJSON text. */
    public String asJson() {
        try {
            return ObjectMappers.getSharedMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so asJson declares no exception.
            throw new IllegalStateException(e);
        }
    }
}
