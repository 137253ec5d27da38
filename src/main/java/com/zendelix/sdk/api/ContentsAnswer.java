package com.zendelix.sdk.api;

/** The answer to a request of contents of type T: how many there are. */
public class ContentsAnswer<T> {
    public int count;
}
