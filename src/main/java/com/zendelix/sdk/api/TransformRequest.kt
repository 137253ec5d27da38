/*
 * Maps the wrapped request's result through the subclass's to() on the sync, async and coroutine
 * paths, but returns null without calling to() whenever that result is null. Cancel on each path
 * is forwarded to the wrapped request.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess

/**
 * A request that transforms the result of [T]. A null result stays null.
 */
abstract class TransformRequest<T, V>(
    private val request: BaseRequest<T>
) : BaseRequest<V?> {

    override fun sync(): V? {
        val result = request.sync()

        if (result == null) {
            return null
        }

        return to(result)
    }

    override fun async(listener: ResultListener<V?>?) {
        request.async { result ->
            listener?.onResult(
                if (result == null) {
                    null
                } else {
                    to(result)
                }
            )
        }
    }

    override fun cancel() {
        request.cancel()
    }

    /**
     * Can still return null when V is nullable: RequestFactory's single-result transform returns
     * null for an empty list, so sync yields null for both a null and an empty wrapped result.
     */
    abstract fun to(result: T): V

    private inner class CoroutineAccessImpl : CoroutineAccess<V?> {
        override suspend fun load(): V? {
            val result = request.coroutine.load()

            if (result == null) {
                return null
            }

            return this@TransformRequest.to(result)
        }

        override fun cancel() {
            request.coroutine.cancel()
        }
    }

    override val coroutine: CoroutineAccess<V?> = CoroutineAccessImpl()
}
