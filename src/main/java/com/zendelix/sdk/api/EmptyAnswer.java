package com.zendelix.sdk.api;

/** An answer that says nothing beyond its items. */
public class EmptyAnswer {
}
