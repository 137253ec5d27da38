package com.zendelix.showcase

import android.content.Context

/**
 * Stand-in for the device's push service (Firebase Cloud Messaging), which is not part of this
 * build: no device has a push token here, so isSupported is false and requestToken answers null.
 */
class PushTokenProvider private constructor(private val context: Context) {

    fun interface TokenCallback {
        fun onToken(token: String?)
    }

    fun requestToken(callback: TokenCallback) {
        callback.onToken(null)
    }

    class Holder internal constructor() {
        @Volatile
        private var instance: PushTokenProvider? = null

        fun getInstance(context: Context): PushTokenProvider = instance ?: synchronized(this) {
            instance ?: PushTokenProvider(context.applicationContext).also { instance = it }
        }
    }

    companion object {
        @JvmField
        val HOLDER = Holder()

        @JvmStatic
        fun isSupported(context: Context): Boolean = false
    }
}
