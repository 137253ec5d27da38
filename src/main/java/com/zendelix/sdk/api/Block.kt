package com.zendelix.sdk.api

/** A piece of work that gives a value, run by a request. */
fun interface Block<T> {
    fun get(): T
}
