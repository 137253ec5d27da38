package com.zendelix.showcase.framework

import android.util.Log

/** The app's debug log. */
object Log2 {

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
