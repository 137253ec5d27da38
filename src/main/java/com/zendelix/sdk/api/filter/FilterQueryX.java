package com.zendelix.sdk.api.filter;

import java.util.Map;

/** The filter and sort values chosen for a content list, by filter setting name. */
public class FilterQueryX {

    private final Map<String, String> parameters;

    public FilterQueryX(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
