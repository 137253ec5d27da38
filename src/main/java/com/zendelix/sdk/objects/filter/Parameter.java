package com.zendelix.sdk.objects.filter;

/** A query parameter of a filter. */
public class Parameter {

    /** Whether the parameter takes one value or a list. */
    public enum Type { SINGLE_VALUE, MULTI_VALUE }
}
