package com.zendelix.navigation

import android.content.Context
import com.zendelix.datacollector.DataCollector
import com.zendelix.showcase.OAApplication

/**
 * Runs a recording: owns the [DataCollector] that turns fixes into the track and its statistics,
 * and tells [Listener]s the course along a route being followed.
 *
 * @param autoLoadPois whether points of interest along a followed route are to be loaded
 * @param autoLoadEvents whether events along a followed route are to be loaded
 */
class RouteCourseManager(private val context: Context, val autoLoadPois: Boolean, val autoLoadEvents: Boolean) {

    interface Listener {
        fun onRouteCourseUpdated(routeCourse: RouteCourse)
    }

    private lateinit var dataCollector: DataCollector
    private val listeners = mutableListOf<Listener>()

    /** Creates the collector; developer mode also logs the raw fixes. */
    fun initialize() {
        dataCollector = DataCollector(context, OAApplication.getAppConfig(context)?.isDeveloperModeEnabled() == true)
    }

    /** Ends a running recording and forgets the listeners. */
    fun release() {
        dataCollector.stop()
        listeners.clear()
    }

    fun getState(): DataCollector.State = dataCollector.state

    fun isActive(): Boolean = dataCollector.isActive

    fun start() = dataCollector.start()

    fun pause() = dataCollector.pause()

    fun stop() = dataCollector.stop()

    fun registerListener(listener: DataCollector.DataCollectorListener) = dataCollector.addListener(listener)

    fun unregisterListener(listener: DataCollector.DataCollectorListener) = dataCollector.removeListener(listener)

    fun registerListener(listener: Listener) {
        if (listener !in listeners) listeners += listener
    }

    fun unregisterListener(listener: Listener) {
        listeners -= listener
    }
}
