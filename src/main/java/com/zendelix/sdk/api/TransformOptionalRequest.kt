/*
 * Passes the wrapped request's result, null included, through the subclass's to() on the sync,
 * async and coroutine paths, and forwards cancel on each path to the wrapped request.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request that transforms the result of [T].
 */
abstract class TransformOptionalRequest<T, V>(
    private val request: BaseRequest<T?>
) : BaseRequest<V?> {

    override fun cancel() {
        request.cancel()
    }

    override fun sync(): V? {
        return to(request.sync())
    }

    override fun async(listener: ResultListener<V?>?) {
        request.async(ResultListener {
            // When listener is null, the safe call skips onResult and to() is not evaluated at
            // all.
            listener?.onResult(to(it))
        })
    }

    abstract fun to(result: T?): V?

    private inner class CoroutineAccessImpl : CoroutineAccess<V?> {
        override fun cancel() {
            request.coroutine.cancel()
        }

        override suspend fun load(): V? {
            return this@TransformOptionalRequest.to(request.coroutine.load())
        }
    }

    override val coroutine: CoroutineAccess<V?> = CoroutineAccessImpl()
}
