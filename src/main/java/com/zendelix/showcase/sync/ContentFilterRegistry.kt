package com.zendelix.showcase.sync

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.zendelix.sdk.objects.ooi.MapContentOption
import com.zendelix.showcase.map.overlay.MapData

/**
 * The content filters of the map and the nearby list: which map content options are shown. Once
 * started, its value is the map data of the chosen options, anew on each change, until stopped.
 */
class ContentFilterRegistry private constructor(private val application: Application) : LiveData<MapData>() {

    private val preferences = application.getSharedPreferences("content_filters", Context.MODE_PRIVATE)
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> publish() }

    fun filters(): Filters = Filters(application)

    fun start() {
        preferences.registerOnSharedPreferenceChangeListener(listener)
        publish()
    }

    fun stop() = preferences.unregisterOnSharedPreferenceChangeListener(listener)

    private fun publish() {
        value = MapData(preferences.getStringSet(KEY_SELECTED, emptySet())?.toSet() ?: emptySet())
    }

    /** The chosen options, kept in the app's preferences by option id. */
    class Filters internal constructor(context: Context) {
        private val preferences = context.getSharedPreferences("content_filters", Context.MODE_PRIVATE)

        private val selected: Set<String>
            get() = preferences.getStringSet(KEY_SELECTED, emptySet()) ?: emptySet()

        fun isSelected(option: MapContentOption): Boolean = option.id in selected

        /** Switches the option and returns whether it is selected now. */
        fun toggle(option: MapContentOption): Boolean {
            val nowSelected = !isSelected(option)
            val ids = if (nowSelected) selected + option.id else selected - option.id
            preferences.edit().putStringSet(KEY_SELECTED, ids).apply()
            return nowSelected
        }
    }

    /** The map's display settings that are no content option: whether buddies' positions show. */
    class MapSettings private constructor(context: Context) {
        private val preferences = context.getSharedPreferences("map_settings", Context.MODE_PRIVATE)

        val isShowBuddies: Boolean
            get() = preferences.getBoolean(KEY_SHOW_BUDDIES, false)

        fun setShowBuddies(show: Boolean) {
            preferences.edit().putBoolean(KEY_SHOW_BUDDIES, show).apply()
        }

        companion object {
            private const val KEY_SHOW_BUDDIES = "show_buddies"

            operator fun get(application: Application): MapSettings = MapSettings(application)
        }
    }

    companion object {
        private const val KEY_SELECTED = "selected_option_ids"

        @JvmStatic
        fun registryFor(application: Application): ContentFilterRegistry = ContentFilterRegistry(application)
    }
}
