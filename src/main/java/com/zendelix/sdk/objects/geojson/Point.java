/*
 * A Point geometry: the constructor fixes its type, and the builder writes one location as a
 * single position that joinedCoordinates reads back.
 */
package com.zendelix.sdk.objects.geojson;

import com.zendelix.sdk.objects.ApiLocation;

/** A GeoJSON Point geometry. */
public class Point extends GeoJsonGeometry {

    public Point() {
        type = Type.POINT;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Point geometry = new Point();

        /**
         * Replaces earlier coordinates. Without this call the point has none and yields no
         * locations.
         */
        public Builder coordinates(ApiLocation location) {
            geometry.coordinates = toPosition(location);
            return this;
        }

        public Point build() {
            return geometry;
        }
    }
}
