package com.zendelix.sdk.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMappers {

    private static final ObjectMapper SHARED = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);

    /** The mapper that reads the server's answers and writes request bodies. */
    public static ObjectMapper getSharedMapper() {
        return SHARED;
    }
}
