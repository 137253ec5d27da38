package com.zendelix.sdk.objects.geojson.edit;

import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;

/** A segment of a tour path: its GeoJSON ("main") and its length in metres (the members the track recorder uses). */
public class Segment {
    private GeoJsonFeatureCollection main;
    private double length;

    public Segment() {
    }

    public Segment(GeoJsonFeatureCollection main, double length) {
        this.main = main;
        this.length = length;
    }

    public GeoJsonFeatureCollection getMain() {
        return main;
    }

    public double getLength() {
        return length;
    }
}
