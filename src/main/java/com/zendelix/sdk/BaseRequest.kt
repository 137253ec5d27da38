package com.zendelix.sdk

import com.zendelix.sdk.api.TransformOptionalRequest
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import com.zendelix.sdk.paging.Pager

/**
 * A request of the SDK: [sync] runs it on the calling thread, [async] on a worker thread and hands
 * the result to the listener on the main thread, [coroutine] from a coroutine. A failed server
 * call gives null.
 */
interface BaseRequest<out T> {
    fun sync(): T
    fun async(listener: ResultListener<T>?)
    fun cancel()
    val coroutine: CoroutineAccess<T>
}

/** A request of a list that can also be walked through page by page. */
interface PageableRequest<T> : BaseRequest<List<T>> {
    fun pager(pageSize: Int): Pager<T>
}

fun interface ResultListener<in T> {
    fun onResult(result: T)
}

/** Maps the result of this request, null included, through [block]. */
fun <T, V> BaseRequest<T>.transform(block: (T?) -> V?): BaseRequest<V> {
    @Suppress("UNCHECKED_CAST")
    return object : TransformOptionalRequest<T, V>(this as BaseRequest<T?>) {
        override fun to(result: T?): V? = block(result)
    } as BaseRequest<V>
}
