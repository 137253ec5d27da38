package com.zendelix.sdk

/** Receives the result of an asynchronous call. */
fun interface ResultListener<in T> {
    fun onResult(result: T)
}
