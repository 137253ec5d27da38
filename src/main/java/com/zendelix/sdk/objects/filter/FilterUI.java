/*
 * Describes how a filter setting is offered: its list of choices, the kind of control and the
 * group it sits in. A builder writes all three into one instance.
 */
package com.zendelix.sdk.objects.filter;

import java.util.List;

/** How a filter setting is offered: its choices, as a selection, in a group. */
public class FilterUI {

    /**
     * SELECT is the only presentation kind.
     */
    public enum Type { SELECT }

    private List<FilterValue> values;
    private Type type;
    private FilterUIGroup group;

    public List<FilterValue> getValues() {
        return values;
    }

    public Type getType() {
        return type;
    }

    public FilterUIGroup getGroup() {
        return group;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FilterUI ui = new FilterUI();

        public Builder values(List<FilterValue> values) {
            // Keeps the caller's list rather than a copy, so later changes to that list show here.
            ui.values = values;
            return this;
        }

        public Builder type(Type type) {
            ui.type = type;
            return this;
        }

        public Builder group(FilterUIGroup group) {
            ui.group = group;
            return this;
        }

        public FilterUI build() {
            // Returns the instance the setters wrote into; fields never set stay null.
            return ui;
        }
    }
}
