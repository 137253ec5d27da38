package com.zendelix.sdk.api

import android.util.Log
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestHandler
import okhttp3.Request
import java.io.IOException
import java.io.InputStream

/**
 * A server request: [delegate] executes [request] with [cachingOptions], [reader] reads the answer.
 * A failed call or an unreadable answer gives null.
 */
class HttpRequest<T>(
    private val delegate: RequestDelegate,
    private val request: Request,
    private val cachingOptions: CachingOptions,
    private val reader: Reader<T>,
) : AsyncRequest<T>() {

    fun interface Reader<T> {
        @Throws(IOException::class)
        fun read(stream: InputStream): T
    }

    private val handler = RequestHandler()

    @Suppress("UNCHECKED_CAST")
    override fun sync(): T = try {
        delegate.request(handler, request, cachingOptions).use { reader.read(it) }
    } catch (e: IOException) {
        Log.w("oasdk", "${request.method} ${request.url} failed: ${e.message}")
        null as T
    }

    override fun onCancel() = handler.cancel()
}
