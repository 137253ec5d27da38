package com.zendelix.showcase.content.audioguide.player

import android.content.Context

/** The audio guide's stored settings: whether the guide was running, so a restart resumes it. */
class AudioGuidePreferences(context: Context) {

    private val preferences = context.getSharedPreferences("audio_guide", Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = preferences.getBoolean("enabled", false)

    fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean("enabled", enabled).apply()
    }
}
