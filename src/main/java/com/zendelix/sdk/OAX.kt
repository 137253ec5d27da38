package com.zendelix.sdk

import android.app.Application
import android.content.Context
import android.os.Build

/** The SDK's entry point (the members the audio guide uses; the SDK branch holds the whole class). */
class OAX(val application: Application) {

    /** Cancels the requests this instance started. */
    fun cancel() {
    }

    companion object {
        /** The user agent of the app's requests: package name and version, Android version. */
        fun userAgent(context: Context): String {
            val version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                null
            }
            return "${context.packageName}/${version ?: "0"} (Android ${Build.VERSION.RELEASE})"
        }
    }
}
