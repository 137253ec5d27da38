package com.zendelix.remote

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Runs requests outside the SDK's API through its interceptors, in the order they were added.
 * Built by [builder] and [addInterceptor]; [execute] blocks, so it runs off the main thread.
 */
class RequestChain private constructor() {

    private var client = OkHttpClient()

    fun addInterceptor(interceptor: Interceptor): RequestChain {
        client = client.newBuilder().addInterceptor(interceptor).build()
        return this
    }

    /** The body of the answer as text; null without a request, on a failure or an empty answer. */
    fun execute(request: Request?): String? {
        request ?: return null
        return try {
            client.newCall(request).execute().use { response ->
                response.body?.string()?.takeIf { response.isSuccessful && it.isNotBlank() }
            }
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        @JvmStatic
        fun builder(): RequestChain = RequestChain()
    }
}
