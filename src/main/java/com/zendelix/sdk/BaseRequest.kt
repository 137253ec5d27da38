package com.zendelix.sdk

/**
 * A request of the SDK: [sync] runs it on the calling thread, [async] on a worker thread and hands
 * the result to the listener on the main thread.
 */
interface BaseRequest<out T> {
    fun sync(): T
    fun async(listener: ResultListener<T>?)
    fun cancel()
}

fun interface ResultListener<in T> {
    fun onResult(result: T)
}
