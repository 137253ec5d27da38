/*
 * A LineString geometry: the constructor fixes its type, and the builder turns a list of locations
 * into its array of positions.
 */
package com.zendelix.sdk.objects.geojson;

import com.zendelix.sdk.objects.ApiLocation;

import java.util.List;

/** A GeoJSON LineString geometry. */
public class LineString extends GeoJsonGeometry {

    public LineString() {
        type = Type.LINE_STRING;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LineString geometry = new LineString();

        /**
         * Replaces any earlier coordinates. An empty list gives an empty array, so the length is
         * 0.
         */
        public Builder coordinates(List<ApiLocation> locations) {
            geometry.coordinates = toPositions(locations);
            return this;
        }

        public LineString build() {
            return geometry;
        }
    }
}
