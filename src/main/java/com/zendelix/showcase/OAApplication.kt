package com.zendelix.showcase

import android.app.Application
import android.content.Context

class OAApplication : Application() {

    companion object {
        @JvmStatic
        fun getAppConfig(context: Context?): AppConfig? = context?.let { AppConfig(it.applicationContext) }
    }
}
