package com.zendelix.showcase.offline.downloads

import android.content.Context
import com.zendelix.showcase.offline.OfflineManager
import java.io.File

/** The contents kept for offline use: one entry by id in the offline contents' folder. */
object DownloadedOois {

    @JvmStatic
    fun isDownloaded(context: Context, id: String): Boolean = File(OfflineManager.contentDirectory(context), id).exists()
}
