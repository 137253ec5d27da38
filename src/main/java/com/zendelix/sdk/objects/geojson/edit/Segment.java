package com.zendelix.sdk.objects.geojson.edit;

import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;

/** A segment of a tour path: its GeoJSON ("main") and its length in metres (the members the track recorder uses). */
public class Segment {

    /** What a segment is about: the content it leads to, if any. */
    public static class Meta {
        private Ooi ooi;

        public Ooi getOoi() {
            return ooi;
        }
    }

    /** The content a segment belongs to. */
    public static class Ooi {
        private String id;

        public String getId() {
            return id;
        }
    }

    private GeoJsonFeatureCollection main;
    private Meta meta;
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

    public Meta getMeta() {
        return meta;
    }

    public double getLength() {
        return length;
    }
}
