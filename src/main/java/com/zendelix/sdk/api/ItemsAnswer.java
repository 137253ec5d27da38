package com.zendelix.sdk.api;

import java.util.List;

/** An answer of the server that holds a list of result items. */
public interface ItemsAnswer<R> {
    List<R> getItems();
}
