package com.zendelix.sdk.objects;

/** A point: latitude and longitude in degrees, altitude in metres (null when unknown). */
public class ApiLocation {
    private double latitude;
    private double longitude;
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
}
