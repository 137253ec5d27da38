/*
 * Joins two listeners. Data-collector updates store the current speed, and route-course updates
 * decide whether to speak the next crossing. initialize creates the speech engine and release
 * shuts it down; while no engine exists, the speak call does nothing. A crossing is spoken once,
 * when its estimated time to reach falls within the limit.
 */
package com.zendelix.showcase.routecourse

import android.content.Context
import android.location.Location
import android.speech.tts.TextToSpeech
import com.zendelix.datacollector.DataCollector
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.format.DataFormatter
import com.zendelix.navigation.NavigationUtils
import com.zendelix.navigation.RouteCourse
import com.zendelix.navigation.RouteCourseManager

/**
 * Speaks the next crossing of the followed route once, when the current speed brings it within
 * [NavigationUtils.MAX_TIME_TO_CROSSING_FOR_SPEAK_BEFORE].
 */
class TtsRouteCourseHandler(private val context: Context) : DataCollector.DataCollectorListener, RouteCourseManager.Listener {

    private var textToSpeech: TextToSpeech? = null
    private var speed = 0.0
    /**
     * The last crossing spoken, compared by identity. The same object is not announced twice, but
     * a new Crossing object for the same place would be announced again.
     */
    private var spokenCrossing: RouteCourse.Crossing? = null

    fun initialize() {
        textToSpeech = TextToSpeech(context) {}
    }

    fun release() {
        textToSpeech?.shutdown()
        textToSpeech = null
    }

    override fun onRouteCourseUpdated(routeCourse: RouteCourse) {
        val crossing = routeCourse.nextCrossing ?: return
        val turn = NavigationUtils.stringResForSign(crossing.sign)
        // Nothing is spoken for a turn without text or a speed of zero or less. Otherwise distance
        // divided by speed, times 1000, must not exceed the limit: a distance of 200 at speed 5
        // gives 40000.
        if (crossing === spokenCrossing || turn == 0 || speed <= 0 ||
            crossing.distance / speed * 1000 > NavigationUtils.MAX_TIME_TO_CROSSING_FOR_SPEAK_BEFORE) return
        spokenCrossing = crossing
        // The turn's text follows "In {value}: ", with the distance filled in by the formatter.
        val text = NavigationUtils.formatTextWithDistanceValue(DataFormatter.create(context), "In {value}: " + context.getString(turn), crossing.distance)
        // QUEUE_FLUSH drops any announcement still being spoken.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "crossing")
    }

    override fun onDataUpdated(data: DataCollectorBundle) {
        // Speed is the only collector value used; the other callbacks below are empty.
        speed = data.currentSpeed
    }

    override fun onStateChanged(oldState: DataCollector.State, newState: DataCollector.State) {}

    override fun onLocationsUpdated(locations: List<Location>) {}

    override fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean) {}

    override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {}
}
