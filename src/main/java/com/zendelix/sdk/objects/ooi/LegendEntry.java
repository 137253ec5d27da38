/*
 * One legend line, built through its Builder: way type, title, colour and length in metres.
 * newBuilder seeds a fresh builder with every field, so an entry can be copied and then changed.
 */
package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.geojson.edit.WayType;

/** One line of a way-type legend: the way type, its title and colour, and its length in metres. */
public class LegendEntry {
    private WayType type;
    private String title;
    private String color;
    /**
     * A primitive field, so an unset length is 0.0 rather than null.
     */
    private double length;

    public WayType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public double getLength() {
        return length;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        // Builds a separate entry, so changing the copy through its builder leaves this entry
        // unchanged.
        return new Builder().type(type).title(title).color(color).length(length);
    }

    public static class Builder {
        private final LegendEntry entry = new LegendEntry();

        public Builder type(WayType type) {
            entry.type = type;
            return this;
        }

        public Builder title(String title) {
            entry.title = title;
            return this;
        }

        public Builder color(String color) {
            entry.color = color;
            return this;
        }

        public Builder length(double length) {
            entry.length = length;
            return this;
        }

        /**
         * Returns the same entry on each call.
         */
        public LegendEntry build() {
            return entry;
        }
    }
}
