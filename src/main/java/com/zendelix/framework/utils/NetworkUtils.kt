package com.zendelix.framework.utils

import android.content.Context
import android.net.ConnectivityManager

/** The device's connection. */
object NetworkUtils {

    /** Whether a network is connected. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
