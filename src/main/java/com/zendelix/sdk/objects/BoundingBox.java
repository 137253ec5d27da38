/*
 * Describes a latitude and longitude box by two corner points. The builder scans a list of points
 * for the lowest and highest latitude and longitude and makes the box from them.
 */
package com.zendelix.sdk.objects;

/** A box between a south-west and a north-east corner. */
public class BoundingBox {
    private ApiLocation southWest;
    private ApiLocation northEast;

    public BoundingBox() {
    }

    /**
     * Parameters run south, west, north, east; the corners get no altitude.
     */
    public BoundingBox(double south, double west, double north, double east) {
        southWest = new ApiLocation(south, west);
        northEast = new ApiLocation(north, east);
    }

    public ApiLocation getSouthWest() {
        return southWest;
    }

    public ApiLocation getNorthEast() {
        return northEast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builds the smallest box around its points. */
    public static class Builder {
        /**
         * Empty by default; a null list passed to points makes build throw when it loops.
         */
        private java.util.List<ApiLocation> points = java.util.Collections.emptyList();

        public Builder points(java.util.List<ApiLocation> points) {
            this.points = points;
            return this;
        }

        public BoundingBox build() {
            // Each bound starts at the opposite extreme, so the first point sets all four. With no
            // points the box stays at south 90, west 180, north -90, east -180. Example: points
            // (47, 11) and (48, 10) give south 47, west 10, north 48, east 11.
            double south = 90, west = 180, north = -90, east = -180;
            for (ApiLocation point : points) {
                south = Math.min(south, point.getLatitude());
                north = Math.max(north, point.getLatitude());
                west = Math.min(west, point.getLongitude());
                east = Math.max(east, point.getLongitude());
            }
            return new BoundingBox(south, west, north, east);
        }
    }
}
