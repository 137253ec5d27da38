package com.zendelix.showcase.sync

import android.app.Application
import android.content.Context
import com.zendelix.sdk.objects.ooi.MapContentOption

/** The content filters of the map and the nearby list: which map content options are shown. */
class ContentFilterRegistry private constructor(private val application: Application) {

    fun filters(): Filters = Filters(application)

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

    companion object {
        private const val KEY_SELECTED = "selected_option_ids"

        @JvmStatic
        fun registryFor(application: Application): ContentFilterRegistry = ContentFilterRegistry(application)
    }
}
