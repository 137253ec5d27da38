package com.zendelix.showcase.trackrecorder

import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.datacollector.DataCollector
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.RouteCourseManager
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.verbose.Image

/**
 * Keeps the track being recorded: the recorded path, the waypoints and images the user adds on
 * the way, the tour it follows (its template) and its statistics.
 */
class TrackingCoordinator(application: Application, private val routeCourseManager: RouteCourseManager) : DataCollector.DataCollectorListener {

    /** What the followed template is. */
    enum class TemplateMode { TOUR, ROUTE }

    /** How a content relates to the recording. */
    enum class TrackingStatus { NOT_TRACKING, TRACKING, TRACKING_TEMPLATE }

    /** A waypoint set or an image added while recording, with the time (ms) it happened. */
    class RecordingEvent(val id: String, val isImage: Boolean, val time: Long)

    private class Waypoint(val id: String, val title: String, val icon: WaypointIcon, val description: String?, val location: Location?)

    private var locations: List<Location> = emptyList()
    private val waypoints = linkedMapOf<String, Waypoint>()
    private val images = mutableListOf<Image>()
    private var template: Pair<TemplateMode, String>? = null
    private var state = DataCollector.State.STOPPED

    private val recordingEvents = MutableLiveData<List<RecordingEvent>>(emptyList())
    private val trackStatistics = MutableLiveData<DataCollectorBundle>()
    private val changes = MutableLiveData(Unit)

    init {
        routeCourseManager.registerListener(this)
    }

    /** The recorded path as a line, the waypoints as points, and the image ids in the member "images". */
    fun getSegment(): Segment {
        val mapper = ObjectMappers.getSharedMapper()
        val features = mapper.createArrayNode()
        if (locations.size > 1) {
            features.addObject().put("type", "Feature").apply {
                putObject("geometry").put("type", "LineString").putArray("coordinates").apply {
                    locations.forEach { addArray().add(it.longitude).add(it.latitude).add(it.altitude) }
                }
                putObject("properties").put("type", "track")
            }
        }
        waypoints.values.filter { it.location != null }.forEach { waypoint ->
            features.addObject().put("type", "Feature").apply {
                putObject("geometry").put("type", "Point").putArray("coordinates")
                    .add(waypoint.location!!.longitude).add(waypoint.location.latitude)
                putObject("properties").put("type", "waypoint").put("id", waypoint.id).put("title", waypoint.title)
                    .put("icon", waypoint.icon.mRawValue).put("description", waypoint.description)
            }
        }
        val collection = mapper.createObjectNode().put("type", "FeatureCollection")
        collection.set<JsonNode>("features", features)
        collection.putArray("images").apply { images.forEach { add(it.id) } }
        return Segment(mapper.convertValue(collection, GeoJsonFeatureCollection::class.java), trackStatistics.value?.totalDistance ?: 0.0)
    }

    fun getRecordingEvents(): LiveData<List<RecordingEvent>> = recordingEvents

    fun getTrackStatistics(): LiveData<DataCollectorBundle> = trackStatistics

    /** Forgets the track, its waypoints, images and template. */
    fun clear() {
        locations = emptyList()
        waypoints.clear()
        images.clear()
        template = null
        recordingEvents.value = emptyList()
        changes.value = Unit
    }

    fun release() {
        routeCourseManager.unregisterListener(this)
    }

    /** Ends the recording; the finished track stays until [clear]. */
    fun finish() {
        routeCourseManager.stop()
    }

    /** Records along the tour or route [templateId]; [push] starts the recording at once. */
    fun startFromTemplate(templateMode: TemplateMode, templateId: String, push: Boolean) {
        template = templateMode to templateId
        changes.value = Unit
        if (push) routeCourseManager.start()
    }

    /** Whether [ooiId] is the followed template of a running recording, and whether one runs at all. */
    fun getTrackingStatus(ooiId: String?, isTransportationTemplate: Boolean): LiveData<TrackingStatus> = changes.map {
        when {
            state == DataCollector.State.STOPPED -> TrackingStatus.NOT_TRACKING
            ooiId != null && ooiId == template?.second -> TrackingStatus.TRACKING_TEMPLATE
            else -> TrackingStatus.TRACKING
        }
    }

    /** Adds [image] to a running recording, once; false otherwise. */
    fun addImage(image: Image): Boolean {
        if (state == DataCollector.State.STOPPED || images.any { it.id == image.id }) return false
        images += image
        addEvent(RecordingEvent(image.id, true, System.currentTimeMillis()))
        return true
    }

    /** Sets a waypoint at the last recorded position. */
    fun addWaypoint(id: String, title: String, icon: WaypointIcon, description: String?) {
        waypoints[id] = Waypoint(id, title, icon, description, locations.lastOrNull())
        addEvent(RecordingEvent(id, false, System.currentTimeMillis()))
    }

    fun removeWaypoint(id: String) {
        waypoints.remove(id)
        recordingEvents.value = recordingEvents.value.orEmpty().filterNot { !it.isImage && it.id == id }
    }

    private fun addEvent(event: RecordingEvent) {
        recordingEvents.value = recordingEvents.value.orEmpty() + event
    }

    override fun onStateChanged(oldState: DataCollector.State, newState: DataCollector.State) {
        state = newState
        changes.value = Unit
    }

    override fun onDataUpdated(data: DataCollectorBundle) {
        trackStatistics.value = data
    }

    /** A copy: the collector clears its list when the recording stops. */
    override fun onLocationsUpdated(locations: List<Location>) {
        if (locations.isNotEmpty() || state != DataCollector.State.STOPPED) this.locations = locations.toList()
    }

    override fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean) {}

    override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {}
}
