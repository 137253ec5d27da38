package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest

/**
 * Runs [request], then the request that [with] makes from its result; gives the latter's result.
 * A null first result (a failed call) gives null without calling [with].
 */
abstract class ChainedRequest<A, B>(private val request: BaseRequest<A>) : AsyncRequest<B>() {

    @Volatile
    private var next: BaseRequest<B>? = null

    abstract fun with(result: A): BaseRequest<B>

    protected open val passesNull = false

    @Suppress("UNCHECKED_CAST")
    override fun sync(): B {
        val first = request.sync()
        if (first == null && !passesNull) return null as B
        val second = with(first)
        next = second
        if (isCancelled) second.cancel()
        return second.sync()
    }

    override fun onCancel() {
        request.cancel()
        next?.cancel()
    }
}

/** A [ChainedRequest] whose first result may be null; [with] is called with null too. */
abstract class ChainedOptionalRequest<A, B>(request: BaseRequest<A?>) : ChainedRequest<A?, B>(request) {
    override val passesNull = true
}
