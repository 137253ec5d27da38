package com.zendelix.showcase.settings

import android.content.Context
import android.os.Build

/** The app's version, and the details that a bug report needs. */
object VersionInfo {

    const val VERSION_NAME = "1.0"

    @JvmStatic
    fun getVersionText(): CharSequence = VERSION_NAME

    @JvmStatic
    fun getVersionDetails(context: Context): String =
        "Version $VERSION_NAME\nApp ${context.packageName}\nAndroid ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
            "Device ${Build.MANUFACTURER} ${Build.MODEL}"
}
