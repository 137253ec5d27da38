package com.zendelix.showcase

import android.util.Log

/** The app's log: what its services do, for the developer. */
object AppLog {

    private const val TAG = "OutdoorApp"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
