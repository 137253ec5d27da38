/*
 * Holds the map's layers and language from the project's map configuration as a live value, with
 * one instance shared per application.
 */
package com.zendelix.showcase.architecture.sync

import android.app.Application
import android.content.IntentFilter
import com.zendelix.showcase.map.features.MapFeatureData
import com.zendelix.showcase.sync.BroadcastLiveData

/** The map's features from the project's map configuration, read anew on each login and logout. */
class MapFeatures private constructor(private val application: Application) : BroadcastLiveData<MapFeatureData>(
    application,
    arrayOf(IntentFilter("com.zendelix.sdk.UserDidLogin"), IntentFilter("com.zendelix.sdk.UserDidLogout")),
) {

    override fun load() {
        // A null configuration leaves the previous value in place, so observers keep the last
        // features.
        oax().projectX().mapConfiguration().async { configuration ->
            if (configuration != null) value = MapFeatureData(configuration.layers, configuration.language)
        }
    }

    companion object {
        private var instance: MapFeatures? = null

        /**
         * Reuses the cached instance only for the same application while isValid() holds;
         * otherwise a new one replaces it.
         */
        @JvmStatic
        fun getInstance(application: Application): MapFeatures =
            instance?.takeIf { it.application == application && it.isValid() } ?: MapFeatures(application).also { instance = it }
    }
}
