/*
 * Holds a point with an optional altitude. Equality compares all three values, and the builder
 * copies a point so that an altitude can be set on the copy without touching the point it came
 * from.
 */
package com.zendelix.sdk.objects;

/** A point: latitude and longitude in degrees, altitude in metres (null when unknown). */
public class ApiLocation {
    private double latitude;
    private double longitude;
    /**
     * Boxed so that null can stand for an unknown altitude.
     */
    private Double altitude;

    public ApiLocation() {
    }

    public ApiLocation(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    public ApiLocation(double latitude, double longitude, Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApiLocation)) return false;
        ApiLocation other = (ApiLocation) o;
        // Coordinates compare with ==, so they must match exactly; altitudes compare with
        // Objects.equals, so two null altitudes count as equal.
        return latitude == other.latitude && longitude == other.longitude && java.util.Objects.equals(altitude, other.altitude);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(latitude, longitude, altitude);
    }

    public static class Builder {
        private final ApiLocation location;

        Builder(ApiLocation from) {
            // Copies the fields, so altitude changes go to the new point only.
            location = new ApiLocation(from.latitude, from.longitude, from.altitude);
        }

        public Builder altitude(int altitude) {
            // Takes whole metres only; 512 becomes 512.0.
            location.altitude = (double) altitude;
            return this;
        }

        public ApiLocation build() {
            // Returns the same instance on every call, so a later altitude call changes a point
            // already built.
            return location;
        }
    }
}
