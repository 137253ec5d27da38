package com.zendelix.sdk.logging

import android.content.Context
import java.io.File

/** The log files that the app writes while the developer setting "write log" is on. */
object FileLogger {

    /** The folder of the log files; null while no log has been written. */
    @JvmStatic
    fun getLogFolder(context: Context?): File? =
        context?.let { File(it.filesDir, "logs") }?.takeIf { it.isDirectory }
}
