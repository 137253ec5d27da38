package com.zendelix.sdk

import com.zendelix.sdk.api.ChainedOptionalRequest

/** Runs this request, then the request that [next] makes from its result (null included); gives the latter's result. */
fun <T, R> BaseRequest<T>.chain(next: (T?) -> BaseRequest<R>): BaseRequest<R> {
    @Suppress("UNCHECKED_CAST")
    val request = this as BaseRequest<T?>
    return object : ChainedOptionalRequest<T, R>(request) {
        override fun with(result: T?): BaseRequest<R> = next(result)
    }
}
