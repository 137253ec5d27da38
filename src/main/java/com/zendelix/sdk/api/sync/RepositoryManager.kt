package com.zendelix.sdk.api.sync

import android.content.Context

/** The local repositories of synced content: their sync settings and their sync state. */
class RepositoryManager private constructor(context: Context) {

    enum class BoolSyncSetting(val defaultValue: Boolean) {
        SYNC_IMAGES_WITH_MOBILE_DATA(false)
    }

    private val settings = context.getSharedPreferences("repository_settings", Context.MODE_PRIVATE)
    private val syncState = context.getSharedPreferences("repository_sync_state", Context.MODE_PRIVATE)

    fun set(setting: BoolSyncSetting, value: Boolean) {
        settings.edit().putBoolean(setting.name, value).apply()
    }

    fun get(setting: BoolSyncSetting): Boolean = settings.getBoolean(setting.name, setting.defaultValue)

    /** Forgets what has been synced, so that the next sync loads everything again. */
    fun safeReset() {
        syncState.edit().clear().apply()
    }

    companion object {
        /** The repositories of the app; each call gives a view on the same stored state. */
        @JvmStatic
        fun instance(context: Context): RepositoryManager = RepositoryManager(context.applicationContext)
    }
}
