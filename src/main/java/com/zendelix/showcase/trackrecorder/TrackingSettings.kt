package com.zendelix.showcase.trackrecorder

import android.content.Context
import com.zendelix.datacollector.DataCollector

/**
 * The recording's state as last persisted by [TrackRecorderService], in the private
 * "tracking_settings" preferences, for screens that are not bound to the service.
 */
class TrackingSettings(context: Context) {

    private val preferences = context.getSharedPreferences("tracking_settings", Context.MODE_PRIVATE)

    fun getState(): DataCollector.State =
        DataCollector.State.valueOf(preferences.getString(KEY_STATE, null) ?: DataCollector.State.STOPPED.name)

    fun setState(state: DataCollector.State) {
        preferences.edit().putString(KEY_STATE, state.name).apply()
    }

    /** A recording runs or is paused. */
    val isTrackingActive: Boolean
        get() = getState() != DataCollector.State.STOPPED

    private companion object {
        const val KEY_STATE = "state"
    }
}
