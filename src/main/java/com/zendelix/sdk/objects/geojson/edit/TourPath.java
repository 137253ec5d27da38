/*
 * A tour path is a list of segments plus a meta holding a summary length in metres and an input
 * type. A fresh path starts with an empty list and a meta, so getters on it are never null, and
 * the builder fills a fresh path.
 */
package com.zendelix.sdk.objects.geojson.edit;

import java.util.ArrayList;
import java.util.List;

/** The path of a tour, segment by segment, with its summary (the whole length in metres). */
public class TourPath {

    public static class Meta {
        private Summary summary = new Summary();
        private InputType inputType;

        public Summary getSummary() {
            return summary;
        }

        /** How the path was made; null when unknown. */
        public InputType getInputType() {
            return inputType;
        }
    }

    public static class Summary {
        /**
         * A primitive field, so an unset length reads as 0.0.
         */
        private double length;

        public double getLength() {
            return length;
        }
    }

    private List<Segment> segments = new ArrayList<>();
    private Meta meta = new Meta();

    public List<Segment> getSegments() {
        return segments;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * The copy shares the same segments list and meta object, so changes made through either
     * path's getters show in both.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.path.segments = segments;
        builder.path.meta = meta;
        return builder;
    }

    public static class Builder {
        private final TourPath path = new TourPath();

        public Builder segments(List<Segment> segments) {
            path.segments = segments;
            return this;
        }

        /**
         * Returns the same instance on each call, so setter calls after build change it.
         */
        public TourPath build() {
            return path;
        }
    }
}
