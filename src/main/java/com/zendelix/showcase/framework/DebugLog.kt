/*
 * Writes tagged messages to Android's log, at debug level through log and at error level through
 * error.
 */
package com.zendelix.showcase.framework

import android.util.Log

/** The app's debug log. */
object DebugLog {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
