package com.zendelix.sdk.api.coroutine

/** Runs a request from a coroutine. */
interface CoroutineAccess<out T> {
    suspend fun load(): T
    fun cancel()
}
