package com.zendelix.showcase.offline

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File

/** The contents and maps the user keeps for offline use, as files on the device. */
class OfflineManager(private val context: Context) {

    /** Deletes the offline contents, and the offline maps unless keepMaps; then tells of the change. */
    fun reset(keepMaps: Boolean) {
        contentDirectory(context).deleteRecursively()
        if (!keepMaps) mapDirectory(context).deleteRecursively()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_OFFLINE_MAPS_CHANGED))
    }

    companion object {
        const val ACTION_OFFLINE_MAPS_CHANGED = "com.zendelix.showcase.api.livedata.OFFLINE_MAPS_CHANGED"

        fun contentDirectory(context: Context) = File(context.filesDir, "offline/contents")
        fun mapDirectory(context: Context) = File(context.filesDir, "offline/maps")
    }
}
