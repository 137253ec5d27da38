package com.zendelix.showcase.settings

import android.content.Context

/**
 * Remembers which one-time hints and dialogs have been shown; resetDialogs() lets all of them
 * show again.
 */
open class SettingsResetter @JvmOverloads constructor(context: Context, name: String = "settings_resetter") {

    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun shouldShow(dialog: String): Boolean = !preferences.getBoolean(dialog, false)

    fun markShown(dialog: String) {
        preferences.edit().putBoolean(dialog, true).apply()
    }

    fun resetDialogs() {
        preferences.edit().clear().apply()
    }
}

/** The hints of the cache clean-up. */
class SettingsCacheCleaner(context: Context) : SettingsResetter(context, "settings_cache_cleaner")

/** The hints of the data clean-up. */
class SettingsDataCleaner(context: Context) : SettingsResetter(context, "settings_data_cleaner")
