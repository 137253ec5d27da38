package com.zendelix.sdk.utils;

import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    /** The item as a list of one; an empty list for null. */
    public static <T> List<T> wrap(T item) {
        return item == null ? Collections.emptyList() : Collections.singletonList(item);
    }
}
