/*
 * Serves each request's answer body as an in-memory byte stream, chosen per request between a
 * cached copy and the network. The map host is swapped first, so the cache key and the call both
 * use the final URL. DONT_CACHE goes straight to the network. Otherwise a fresh entry is returned
 * as is. A stale one is returned while a background refresh runs (UPDATE_BACKGROUND), or else the
 * network is asked and the stale entry is kept as a fallback on failure. The client, cache and
 * refresh thread live in the companion object, so every instance shares them.
 */
package com.zendelix.sdk.api.requests

import com.zendelix.sdk.Configuration
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestHandler
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Buffer
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Executes requests with OkHttp and keeps their answers in a cache shared by the process, used as
 * each request's [CachingOptions] say. Requests to the map hosts go to the map server of the
 * [configuration] when one is set.
 */
class OkHttpRequestDelegate(private val configuration: Configuration) : RequestDelegate {

    /**
     * Thrown by execute for any unsuccessful status, with the body as text, e.g. "HTTP 404 gone"
     * for a body of "gone"; being an IOException, it also takes the stale-answer fallback in
     * request.
     */
    class HttpStatusException(val code: Int, message: String) : IOException("HTTP $code $message")

    /**
     * storedAt is the wall-clock time in milliseconds when the bytes were stored; freshness is
     * measured from it.
     */
    private class Entry(val bytes: ByteArray, val storedAt: Long)

    override fun request(requestHandler: RequestHandler, request: Request, cachingOptions: CachingOptions): InputStream {
        val target = redirectMapHost(request)
        /**
         * This policy neither reads nor writes the cache.
         */
        if (cachingOptions.policy == CachingOptions.Policy.DONT_CACHE) {
            return ByteArrayInputStream(execute(requestHandler, target))
        }
        /**
         * Requests with the same tag share one entry even when their URLs differ.
         */
        val key = cachingOptions.tag ?: cacheKey(target)
        val cached = CACHE[key]
        if (cached != null) {
            val maxStale = cachingOptions.maxStale
            // With maxStale 60, an entry stored 45 000 ms ago is fresh (45 000 <= 60 000); with
            // the default -1 no entry is ever fresh. The multiplication is done in Long so large
            // maxStale values cannot overflow.
            val fresh = maxStale >= 0 && System.currentTimeMillis() - cached.storedAt <= maxStale * 1000L
            if (fresh) return ByteArrayInputStream(cached.bytes)
            if (cachingOptions.policy == CachingOptions.Policy.UPDATE_BACKGROUND) {
                // The refresh gets its own handler, so cancelling the caller's request does not
                // stop it, and runCatching drops its failures; the caller gets the stale bytes at
                // once.
                BACKGROUND.execute { runCatching { store(key, execute(RequestHandler(), target)) } }
                return ByteArrayInputStream(cached.bytes)
            }
        }
        /**
         * The answer is stored only after a successful call, so a failure leaves the old entry in
         * place.
         */
        return try {
            ByteArrayInputStream(execute(requestHandler, target).also { store(key, it) })
        } catch (e: IOException) {
            // A cancelled call also ends here as an IOException and may be answered with the stale
            // bytes.
            if (cached == null || !cachingOptions.allowStaleDataBeforeFailing) throw e
            ByteArrayInputStream(cached.bytes)
        }
    }

    private fun store(key: String, bytes: ByteArray) {
        CACHE[key] = Entry(bytes, System.currentTimeMillis())
    }

    private fun execute(requestHandler: RequestHandler, request: Request): ByteArray {
        if (requestHandler.isCancelled) throw IOException("Canceled")
        val call = CLIENT.newCall(request)
        // Registering the call lets RequestHandler.cancel stop it while it runs.
        requestHandler.call = call
        call.execute().use { response ->
            val body = response.body?.bytes() ?: ByteArray(0)
            if (!response.isSuccessful) throw HttpStatusException(response.code, String(body))
            return body
        }
    }

    private fun redirectMapHost(request: Request): Request {
        val mapServer = configuration.mapServer ?: return request
        // Only scheme, host and port are replaced; path and query stay.
        if (!MAP_HOST.matches(request.url.host)) return request
        val url = request.url.newBuilder().scheme(mapServer.scheme).host(mapServer.host).port(mapServer.port).build()
        return request.newBuilder().url(url).build()
    }

    private fun cacheKey(request: Request): String {
        // The body is part of the key, so POSTs to one URL with different bodies are cached apart.
        val body = Buffer().also { request.body?.writeTo(it) }.readUtf8()
        return "${request.method} ${request.url} $body"
    }

    companion object {
        /** The map hosts that NavigationApi asks, w0 to w3. */
        private val MAP_HOST = Regex("w\\d+\\.zendelix\\.com")

        private val CLIENT = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
        private val CACHE = ConcurrentHashMap<String, Entry>()
        /**
         * One daemon thread runs refreshes one at a time and does not keep the process alive.
         */
        private val BACKGROUND = Executors.newSingleThreadExecutor { r -> Thread(r, "oasdk-cache").apply { isDaemon = true } }

        /** Forgets all stored answers. */
        @JvmStatic
        fun clearCache() = CACHE.clear()
    }
}
