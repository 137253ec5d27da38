package com.zendelix.showcase.content.challenges

import android.content.Context
import android.location.Location
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** Watches the points of interest that challenges ask to collect, and tells which ones a position reaches. */
class ChallengeTracker private constructor(@Suppress("UNUSED_PARAMETER") context: Context) {

    interface TrackerListener {
        fun onStart()
        fun onStop()
    }

    companion object : SingletonHolder<ChallengeTracker, Context>(::ChallengeTracker) {
        /** A point of interest counts as reached within this distance (m). */
        const val CHECK_IN_RADIUS = 50f
    }

    private val listeners = mutableListOf<TrackerListener>()
    private var pois: List<OoiSnippet> = emptyList()

    fun addListener(listener: TrackerListener) {
        if (listener !in listeners) listeners += listener
    }

    /** Watches [pois] instead of the ones before. */
    fun track(pois: List<OoiSnippet>) {
        this.pois = pois
        listeners.toList().forEach { it.onStart() }
    }

    /** The ids of the watched points of interest within [CHECK_IN_RADIUS] of [location]. */
    fun getCheckedInPoiIds(location: ApiLocation): List<String> = pois.filter { poi ->
        val point = poi.point ?: return@filter false
        FloatArray(1).also { Location.distanceBetween(location.latitude, location.longitude, point.latitude, point.longitude, it) }[0] <= CHECK_IN_RADIUS
    }.map { it.id }

    /** Stops watching and lets the listeners go. */
    fun stop() {
        pois = emptyList()
        listeners.toList().forEach { it.onStop() }
        listeners.clear()
    }
}
