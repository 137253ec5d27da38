/*
 * Describes one choice of a filter setting. The builder sets the title, the query value and the
 * default flag on one instance and returns that instance.
 */
package com.zendelix.sdk.objects.filter;

/** One choice of a filter setting: its title and the value it puts into the query. */
public class FilterValue {

    private String title;
    private String value;
    /**
     * False unless the builder sets it.
     */
    private boolean isDefault;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every build call returns this same instance, so setters called after build change a
         * value already handed out.
         */
        private final FilterValue filterValue = new FilterValue();

        public Builder title(String title) {
            filterValue.title = title;
            return this;
        }

        public Builder value(String value) {
            filterValue.value = value;
            return this;
        }

        public Builder isDefault(boolean isDefault) {
            filterValue.isDefault = isDefault;
            return this;
        }

        public FilterValue build() {
            return filterValue;
        }
    }
}
