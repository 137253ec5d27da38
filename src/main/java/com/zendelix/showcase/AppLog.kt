package com.zendelix.showcase

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.zendelix.sdk.logging.FileLogger
import java.io.File
import java.util.Date

/**
 * The app's log: what its services do, for the developer. While the developer setting "write log"
 * is on, each message at or above the chosen log priority is also appended to a file in
 * [FileLogger.getLogFolder].
 */
object AppLog {

    private const val TAG = "OutdoorApp"

    /** The app's context, set at its start. */
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
        write(Log.INFO, message)
    }

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
        write(Log.DEBUG, message)
    }

    @Synchronized
    private fun write(priority: Int, message: String) {
        val context = context ?: return
        if (OAApplication.getAppConfig(context)?.isLogWritingEnabled() != true) return
        val chosen = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(com.zendelix.navigation.R.string.preference_key_app_developer_log_priority), null)?.toInt() ?: Log.INFO
        if (priority < chosen) return
        File(context.filesDir, "logs").mkdirs()
        File(FileLogger.getLogFolder(context), "app.txt").appendText("${Date()} ${if (priority == Log.DEBUG) "D" else "I"} $message\n")
    }

    /** Crashes the app on purpose, to try the crash reporting. */
    @JvmStatic
    fun triggerCrash() {
        throw RuntimeException("Crash triggered from the developer settings")
    }
}
