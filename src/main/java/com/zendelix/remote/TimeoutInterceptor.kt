package com.zendelix.remote

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/** Gives each request of a chain the timeouts of [settings]. */
class TimeoutInterceptor(private val settings: TimeoutSettings) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.withConnectTimeout(settings.connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(settings.readTimeout, TimeUnit.MILLISECONDS)
            .proceed(chain.request())
}
