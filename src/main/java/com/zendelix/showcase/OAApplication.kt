package com.zendelix.showcase

import android.app.Application
import android.content.Context
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA

class OAApplication : Application() {

    companion object {
        @JvmStatic
        fun getAppConfig(context: Context?): AppConfig? = context?.let { AppConfig(it.applicationContext) }

        /** The SDK's configuration: the one in use, else the one the app's settings give. */
        @JvmStatic
        fun getConfiguration(context: Context?): Configuration? =
            context?.let { OA.getSharedConfiguration() ?: Configuration(it.applicationContext) }
    }
}
