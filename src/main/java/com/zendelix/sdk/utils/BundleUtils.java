/*
 * Stores a related content, an image list or a snippet in an Android Bundle as a JSON string
 * written by the shared Jackson mapper. Each is read back through a TypeReference, which keeps the
 * full generic type. A null value is stored as a null string. A missing bundle or key reads back
 * as null. Jackson processing errors are rethrown as IllegalArgumentException.
 */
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
        bundle.putString(key, write(relatedOoi));
    }

    public static void put(Bundle bundle, String key, List<Image> images) {
        bundle.putString(key, write(images));
    }

    public static void put(Bundle bundle, String key, OoiSnippet snippet) {
        bundle.putString(key, write(snippet));
    }

    /** The object put under the key, or null. */
    public static RelatedOoi getRelatedOoi(Bundle bundle, String key) {
        return read(bundle, key, new TypeReference<RelatedOoi>() {});
    }

    public static List<Image> getImages(Bundle bundle, String key) {
        // The anonymous TypeReference subclass keeps List<Image> at runtime, so the elements come
        // back as Image objects rather than maps.
        return read(bundle, key, new TypeReference<List<Image>>() {});
    }

    public static OoiSnippet getOoiSnippet(Bundle bundle, String key) {
        return read(bundle, key, new TypeReference<OoiSnippet>() {});
    }

    private static String write(Object value) {
        try {
            // A null value gives a null string. putString stores it, and read later turns it back
            // into null.
            return value == null ? null : ObjectMappers.getSharedMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static <T> T read(Bundle bundle, String key, TypeReference<T> type) {
        // A null bundle is treated like a missing key.
        String json = bundle == null ? null : bundle.getString(key);
        if (json == null) {
            return null;
        }
        try {
            return ObjectMappers.getSharedMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            // Rethrown unchecked, so callers of the getters need no try block.
            throw new IllegalArgumentException(e);
        }
    }
}
