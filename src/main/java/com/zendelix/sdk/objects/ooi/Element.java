/*
 * A stretch of a way-type strip, set through its builder. from and to are fractions of the whole
 * path, so from 0.25 to 0.5 covers the second quarter.
 */
package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.geojson.edit.WayType;

/** A stretch of a way-type strip: its way type and title, from and to as fractions of the whole path. */
public class Element {
    private WayType type;
    /**
     * Primitives, so a builder that never sets from or to leaves both at 0.0, a zero-width
     * stretch.
     */
    private double from;
    private double to;
    private String title;

    public WayType getType() {
        return type;
    }

    public double getFrom() {
        return from;
    }

    public double getTo() {
        return to;
    }

    public String getTitle() {
        return title;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Element element = new Element();

        public Builder type(WayType type) {
            element.type = type;
            return this;
        }

        public Builder from(double from) {
            element.from = from;
            return this;
        }

        public Builder to(double to) {
            element.to = to;
            return this;
        }

        public Builder title(String title) {
            element.title = title;
            return this;
        }

        /**
         * Returns the same Element on each call, so setter calls after build change it.
         */
        public Element build() {
            return element;
        }
    }
}
