/*
 * Lists the file names in the offline content and map directories and publishes them as one event,
 * with one instance shared per application.
 */
package com.zendelix.showcase.architecture.sync

import android.app.Application
import android.content.IntentFilter
import com.zendelix.showcase.architecture.model.OfflineStateEvent
import com.zendelix.showcase.offline.OfflineManager
import com.zendelix.showcase.sync.BroadcastLiveData

/** The offline state of the app, read anew on each change of the offline contents and maps. */
class OfflineStateLiveData private constructor(private val application: Application) :
    BroadcastLiveData<OfflineStateEvent?>(application, arrayOf(IntentFilter(OfflineManager.ACTION_OFFLINE_MAPS_CHANGED))) {

    override fun load() {
        // list() gives null for a missing or unreadable directory; orEmpty turns that into no
        // items.
        val contents = OfflineManager.contentDirectory(application).list().orEmpty().map { OfflineStateEvent.Item(it, false) }
        val maps = OfflineManager.mapDirectory(application).list().orEmpty().map { OfflineStateEvent.Item(it, true) }
        // Contents come first, then maps: two content files and one map give three items, with
        // isMap false, false, true.
        value = OfflineStateEvent(contents + maps)
    }

    companion object {
        private var instance: OfflineStateLiveData? = null

        /**
         * Reuses the cached instance only for the same application while isValid() holds.
         */
        @JvmStatic
        fun getInstance(application: Application): OfflineStateLiveData =
            instance?.takeIf { it.application == application && it.isValid() }
                ?: OfflineStateLiveData(application).also { instance = it }
    }
}
