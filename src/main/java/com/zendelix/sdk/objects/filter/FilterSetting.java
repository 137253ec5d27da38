/*
 * Ties a setting name to its Filter, which says how the value is applied, and its FilterUI, which
 * says how the setting is offered. The builder sets these fields one at a time.
 */
package com.zendelix.sdk.objects.filter;

/** A filter or sort setting offered for a content list. */
public class FilterSetting {

    private String name;
    private Filter filter;
    private FilterUI ui;

    public String getName() {
        return name;
    }

    public Filter getFilter() {
        return filter;
    }

    public FilterUI getUi() {
        return ui;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder writes straight into this one instance, so build returns it as is, and parts
         * never set stay null.
         */
        private final FilterSetting setting = new FilterSetting();

        public Builder name(String name) {
            setting.name = name;
            return this;
        }

        public Builder filter(Filter filter) {
            setting.filter = filter;
            return this;
        }

        public Builder ui(FilterUI ui) {
            setting.ui = ui;
            return this;
        }

        public FilterSetting build() {
            return setting;
        }
    }
}
