/*
 * Describes the group a filter setting is shown in, with a title, a name and a group kind. A
 * builder writes these into one instance.
 */
package com.zendelix.sdk.objects.filter;

/** The group a filter setting is shown in. */
public class FilterUIGroup {

    /**
     * SINGLE_SELECT is the only group kind.
     */
    public enum Type { SINGLE_SELECT }

    private String title;
    private String name;
    private Type type;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The setters write into this instance; build returns it without copying, and fields left
         * unset stay null.
         */
        private final FilterUIGroup group = new FilterUIGroup();

        public Builder title(String title) {
            group.title = title;
            return this;
        }

        public Builder name(String name) {
            group.name = name;
            return this;
        }

        public Builder type(Type type) {
            group.type = type;
            return this;
        }

        public FilterUIGroup build() {
            return group;
        }
    }
}
