package com.zendelix.sdk.api.coroutine

import okhttp3.Call
import okhttp3.Request
import java.io.InputStream

/** Executes a request and gives the answer's body; throws an IOException when it fails. */
interface RequestDelegate {
    fun request(requestHandler: RequestHandler, request: Request, cachingOptions: CachingOptions): InputStream
}

/** The handle of one running request: cancelling it stops its network call. */
class RequestHandler {
    @Volatile
    var isCancelled = false
        private set

    @Volatile
    var call: Call? = null

    fun cancel() {
        isCancelled = true
        call?.cancel()
    }
}
