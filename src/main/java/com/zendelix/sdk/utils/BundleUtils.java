package com.zendelix.sdk.utils;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ooi.RelatedOoi;

/** Puts the SDK's objects into a Bundle, as their JSON, and reads them back. */
public final class BundleUtils {

    private BundleUtils() {
    }

    public static void put(Bundle bundle, String key, RelatedOoi relatedOoi) {
        write(bundle, key, relatedOoi);
    }

    /** The object put under the key, or null. */
    public static RelatedOoi getRelatedOoi(Bundle bundle, String key) {
        return read(bundle, key, RelatedOoi.class);
    }

    private static void write(Bundle bundle, String key, Object value) {
        try {
            bundle.putString(key, value == null ? null : ObjectMappers.getSharedMapper().writeValueAsString(value));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static <T> T read(Bundle bundle, String key, Class<T> type) {
        String json = bundle == null ? null : bundle.getString(key);
        try {
            return json == null ? null : ObjectMappers.getSharedMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
