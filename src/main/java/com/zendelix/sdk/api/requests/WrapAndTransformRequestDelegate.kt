/*
 * Lets an app rewrite requests before another delegate executes them. setOA stores the OAX and
 * passes it on when the wrapped delegate also takes one. Until then, requests go on unchanged.
 */
package com.zendelix.sdk.api.requests

import com.zendelix.sdk.OARequestDelegate
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestHandler
import okhttp3.Request
import java.io.InputStream

/** Hands each request, changed by [transformer], on to [wrappedRequestDelegate]. */
class WrapAndTransformRequestDelegate(
    private val wrappedRequestDelegate: RequestDelegate,
    private val transformer: RequestTransformer,
) : OARequestDelegate {

    /**
     * Gets the OAX as well as the request, so it can read the SDK's state when it rewrites.
     */
    fun interface RequestTransformer {
        fun transform(oa: OAX, request: Request): Request
    }

    private var oa: OAX? = null

    override fun request(requestHandler: RequestHandler, request: Request, cachingOptions: CachingOptions): InputStream {
        // Without an OAX the transformer cannot run, so the original request is sent.
        val transformed = oa?.let { transformer.transform(it, request) } ?: request
        return wrappedRequestDelegate.request(requestHandler, transformed, cachingOptions)
    }

    override fun setOA(oa: OAX) {
        this.oa = oa
        (wrappedRequestDelegate as? OARequestDelegate)?.setOA(oa)
    }
}

/** Tells which requests a request transformer changes. */
fun interface RequestMatcher {
    fun match(request: Request): Boolean
}
