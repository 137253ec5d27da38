package com.zendelix.sdk.api;

import java.util.Collections;
import java.util.List;

/**
 * The server's answer: {"answer": A, "items": [R, ...]}. The answer describes the result (its
 * count, ...), the items are the result.
 */
public class Response<A, R> implements ItemsAnswer<R> {
    public A answer;
    public List<R> items;

    @Override
    public List<R> getItems() {
        return items != null ? items : Collections.<R>emptyList();
    }
}
