/*
 * Holds the parameter type that tells how a filter setting's value enters a query. The builder
 * fills one instance, and build returns it.
 */
package com.zendelix.sdk.objects.filter;

/** How a filter setting's value goes into the query. */
public class Filter {

    private Parameter.Type type;

    public Parameter.Type getType() {
        return type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every build call returns this same instance, so a later type call changes a filter
         * already built.
         */
        private final Filter filter = new Filter();

        public Builder type(Parameter.Type type) {
            filter.type = type;
            return this;
        }

        public Filter build() {
            return filter;
        }
    }
}
