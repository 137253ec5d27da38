/*
 * A MultiPoint geometry: the constructor fixes its type, and the builder turns a list of locations
 * into its array of positions.
 */
package com.zendelix.sdk.objects.geojson;

import com.zendelix.sdk.objects.ApiLocation;

import java.util.List;

/** A GeoJSON MultiPoint geometry. */
public class MultiPoint extends GeoJsonGeometry {

    public MultiPoint() {
        type = Type.MULTI_POINT;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MultiPoint geometry = new MultiPoint();

        /**
         * Each location becomes one position. GeoJsonUtils.length gives this type 0 whatever its
         * positions.
         */
        public Builder coordinates(List<ApiLocation> locations) {
            geometry.coordinates = toPositions(locations);
            return this;
        }

        public MultiPoint build() {
            return geometry;
        }
    }
}
