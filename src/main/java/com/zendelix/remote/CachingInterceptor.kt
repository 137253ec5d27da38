/*
 * Stores the bodies of successful GET responses by full URL and answers later GETs to that URL
 * with a made-up 200 response, without calling the network.
 */
package com.zendelix.remote

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.concurrent.ConcurrentHashMap

/** Keeps the successful answers to GET requests in memory and answers the same request again from them. */
class CachingInterceptor : Interceptor {

    private class Entry(val body: ByteArray, val type: MediaType?)

    private val answers = ConcurrentHashMap<String, Entry>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val key = request.url.toString()
        /**
         * A stored entry is used only for GET; other methods go to the network.
         */
        answers[key]?.takeIf { request.method == "GET" }?.let { entry ->
            return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(entry.body.toResponseBody(entry.type)).build()
        }
        val response = chain.proceed(request)
        if (request.method != "GET" || !response.isSuccessful) return response
        val type = response.body?.contentType()
        /**
         * Reading the bytes uses up the body, so the response is rebuilt with a fresh body from
         * them.
         */
        val body = response.body?.bytes() ?: ByteArray(0)
        answers[key] = Entry(body, type)
        return response.newBuilder().body(body.toResponseBody(type)).build()
    }
}
