package com.zendelix.sdk.utils;

import android.os.Bundle;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Image;

import java.util.List;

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

    public static void put(Bundle bundle, String key, List<Image> images) {
        write(bundle, key, images);
    }

    public static void put(Bundle bundle, String key, OoiSnippet snippet) {
        write(bundle, key, snippet);
    }

    public static List<Image> getImages(Bundle bundle, String key) {
        String json = bundle == null ? null : bundle.getString(key);
        try {
            return json == null ? null : ObjectMappers.getSharedMapper().readValue(json, new TypeReference<List<Image>>() {});
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    public static OoiSnippet getOoiSnippet(Bundle bundle, String key) {
        return read(bundle, key, OoiSnippet.class);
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
