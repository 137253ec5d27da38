/*
 * Groups a tour's way-type legend and its element strip into one value, filled directly or through
 * Builder, which writes into a single instance it owns.
 */
package com.zendelix.sdk.objects.ooi;

import java.util.ArrayList;
import java.util.List;

/** The way types of a tour: the legend and the strip of elements along the path. */
public class WayTypeInfo {
    /**
     * Both lists start empty, so a default instance gives empty lists rather than null; the
     * builder may still set null.
     */
    private List<LegendEntry> legend = new ArrayList<>();
    private List<Element> elements = new ArrayList<>();

    public List<LegendEntry> getLegend() {
        return legend;
    }

    public List<Element> getElements() {
        return elements;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * This one object is what build returns each time, so setters called after build change
         * the object already handed out.
         */
        private final WayTypeInfo info = new WayTypeInfo();

        public Builder legend(List<LegendEntry> legend) {
            // Keeps the caller's own list, so later changes to it show here.
            info.legend = legend;
            return this;
        }

        public Builder elements(List<Element> elements) {
            info.elements = elements;
            return this;
        }

        public WayTypeInfo build() {
            return info;
        }
    }
}
