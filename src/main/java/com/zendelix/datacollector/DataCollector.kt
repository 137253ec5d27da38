/*
 * Turns a stream of location fixes into tracking statistics: distance, speed, pace, altitude,
 * ascent and descent, timers and signal quality. Fixes arrive through onChanged or
 * onLocationReceived, which filters them and updates per-fix counters. Fixes that are kept go on
 * to addLocation, which smooths altitude and prunes path points that add nothing. A Runnable
 * posted on a Handler runs updateMetrics once a second and derives acceleration, climb rate, pace
 * and averages from the same shared fields. Results are copied into a DataCollectorBundle and
 * pushed to registered listeners. start, pause, stop and restoreState move through three states,
 * which also decide which location source is observed.
 */
package com.zendelix.datacollector

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.zendelix.framework.FragmentHelper
import com.zendelix.framework.util.RollingWindow
import com.zendelix.location.AudioGuideStatus
import com.zendelix.location.LocationSource
import com.zendelix.units.SpeedSettings
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Implements Observer<Location> so it can be registered with the sources in setLocationPriority.
 * developerModeActive only decides whether start creates a LocationRecorder.
 */
class DataCollector(private val context: Context, private val developerModeActive: Boolean) : Observer<Location> {

    /**
     * Callbacks run synchronously on the thread that calls into the collector. A newly added
     * listener is called at once from addListener with the current data, the locations and the
     * lowSpeed flag.
     */
    interface DataCollectorListener {
        fun onStateChanged(oldState: State, newState: State)
        fun onDataUpdated(data: DataCollectorBundle)
        fun onLocationsUpdated(locations: List<Location>)
        fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean)
        /**
         * isLowSpeed is true when the smoothed speed falls below LOW_SPEED_THRESHOLD and false
         * when it rises above HIGH_SPEED_THRESHOLD. Speeds between the two thresholds keep the
         * last report.
         */
        fun onTrackingThresholdCrossed(isLowSpeed: Boolean)
    }

    /**
     * HIGH observes only LocationSource, MEDIUM observes only AudioGuideStatus, and NONE observes
     * neither.
     */
    enum class LocationPriority {
        HIGH, MEDIUM, NONE
    }

    enum class State {
        STARTED, PAUSED, STOPPED
    }

    /**
     * Listeners are notified only on a real change, after the field is written, so a listener that
     * reads state sees the new value.
     */
    var state: State = State.STOPPED
        private set(value) {
            if (field != value) {
                val oldValue = field
                field = value
                listeners.forEach { it.onStateChanged(oldValue, field) }
            }
        }

    /**
     * A new snapshot is built on every read; it is not cached.
     */
    val bundle: DataCollectorBundle
        get() = buildBundle()

    val isActive: Boolean
        get() = state == State.STARTED || state == State.PAUSED

    /**
     * Removes the location observers.
     * Updates can be resumed with [restoreState] anytime
     */
    fun stopUpdates() {
        // Unlike stop, this leaves the state and counters alone, and the once-a-second update task
        // keeps running; only incoming fixes stop.
        setLocationPriority(LocationPriority.NONE)
    }

    /**
     * Replaces all collected data with a saved snapshot. stop notifies listeners with the old data
     * and resets, but only when the collector is not already stopped, so the explicit reset covers
     * the STOPPED case. Fields the bundle does not carry, such as lastLocation, startedAt and
     * lowSpeed, restart from their reset values.
     */
    fun restoreState(data: DataCollectorBundle, locations: List<Location>, state: State) {
        stop()
        reset()

        this.locations.addAll(locations)
        totalAscent = data.totalAscent
        totalDescent = data.totalDescent
        totalDistance = data.totalDistance
        movedDistance = data.movedDistance
        minAltitude = data.minAltitude
        maxAltitude = data.maxAltitude
        currentAltitude = data.currentAltitude
        currentSpeed = data.currentSpeed
        maxSpeed = data.maxSpeed
        averageSpeed = data.averageSpeed
        totalAverageSpeed = data.totalAverageSpeed
        acceleration = data.acceleration
        minutesPerMeter = data.minutesPerMeter
        averageMinutesPerMeter = data.averageMinutesPerMeter
        metersPerMinute = data.metersPerMinute
        averageMetersPerMinute = data.averageMetersPerMinute
        climbRate = data.climbRate
        bearing = data.bearing
        trackedMilliseconds = data.trackedMilliseconds
        recordedMilliseconds = data.recordedMilliseconds
        movedMilliseconds = data.movedMilliseconds
        pausedMilliseconds = data.pausedMilliseconds
        gpsAccuracy = data.gpsAccuracy
        gpsSignalStrength = data.gpsSignalStrength

        // Reseeds the altitude window from the newest saved locations backwards and stops once the
        // window reports full. The fixes are therefore fed in reverse time order.
        altitudeFilter = RollingWindow(20)
        for (index in locations.indices.reversed()) {
            altitudeFilter.filter(locations[index].altitude.toFloat())

            if (altitudeFilter.isFull) {
                break
            }
        }

        // A PAUSED snapshot is resumed by calling start and then pause, because pause does nothing
        // unless the state is STARTED. Both calls depend on start passing its permission check;
        // without permission the collector stays STOPPED.
        when (state) {
            State.STARTED -> start()
            State.PAUSED -> {
                start()
                pause()
            }
            else -> { /* not required */ }
        }
    }

    /**
     * Stops all location updates to the collector
     */
    fun detachLocationSources() {
        // Has the same effect as stopUpdates.
        setLocationPriority(LocationPriority.NONE)
    }

    /**
     * The self-reposting task created by start. It is kept so it can be removed from the handler
     * before it is replaced, and on stop.
     */
    private var updateTask: Runnable? = null
    /**
     * The last fix that passed the filters in onLocationReceived, used for time and distance
     * deltas. It may not be in locations, because it can be too close to be added or can be pruned
     * later.
     */
    private var lastLocation: Location? = null
    /**
     * The last fix whose altitude passed the outlier check in addLocation; later altitude jumps
     * are measured against it.
     */
    private var lastFilteredLocation: Location? = null
    /**
     * When updateMetrics last ran. The gap to the next run is added to recordedMilliseconds or
     * pausedMilliseconds.
     */
    private var lastUpdateTime: Long = 0
    private var startedAt: Long = 0
    private var pausedAt: Long = 0
    private var recorder: LocationRecorder? = null

    /**
     * Keeps recalculateAltitudes to one run while trackedMilliseconds stays on the same matching
     * second across several ticks.
     */
    private var altitudeUpdated = false
    /**
     * Starts true, so the first threshold crossing that can be reported is the one into high
     * speed.
     */
    private var lowSpeed = true
    private var moving = false
    private var gpsSignalMissing = false

    private var totalAscent: Double = 0.0
    private var totalDescent: Double = 0.0
    private var totalDistance: Double = 0.0
    private var movedDistance: Double = 0.0
    private var minAltitude = 0.0
    private var maxAltitude = 0.0
    private var currentAltitude = 0.0
    private var lastAltitude: Double? = null
    private var currentSpeed = 0.0 // current speed in m/s
    private var maxSpeed = 0.0
    private var averageSpeed = 0.0
    private var totalAverageSpeed = 0.0
    private var acceleration: Double = 0.0
    private var minutesPerMeter = 0.0
    private var averageMinutesPerMeter = 0.0
    private var metersPerMinute = 0.0
    private var averageMetersPerMinute = 0.0
    private var climbRate = 0.0
    private var bearing = 0f
    /**
     * recordedMilliseconds and pausedMilliseconds count wall time between ticks while STARTED and
     * PAUSED. trackedMilliseconds sums the time gaps between accepted fixes, and movedMilliseconds
     * sums only the gaps judged as moving.
     */
    private var recordedMilliseconds: Long = 0
    private var trackedMilliseconds: Long = 0
    private var movedMilliseconds: Long = 0
    private var pausedMilliseconds: Long = 0
    private var gpsAccuracy = 0f
    /**
     * Bucket from 0 to 4 derived from the fix accuracy in onLocationReceived.
     */
    private var gpsSignalStrength = 0

    private var altitudeFilter = RollingWindow(20)
    private var speedFilter = RollingWindow(10)

    /**
     * Null when the service is not a LocationManager; updateGpsState then treats GPS as disabled.
     */
    private val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private val listeners: MutableList<DataCollectorListener> = mutableListOf()
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so every update task
     * runs on that thread.
     */
    private val handler = Handler()
    /**
     * Every fix that passes the filters, trimmed in updateMetrics to the last 15 seconds.
     * Acceleration and climb rate are computed from it. Unlike locations, it takes fixes of any
     * spacing and is never pruned.
     */
    private val shortSpeedometer: MutableList<Location> = mutableListOf()
    /**
     * The recorded path after pruning. The list itself is handed to listeners without copying, so
     * they see later changes to it.
     */
    private val locations: MutableList<Location> = mutableListOf()

    override fun onChanged(location: Location) {
        onLocationReceived(location)
    }

    private fun buildBundle(): DataCollectorBundle {
        return DataCollectorBundle().apply {
            totalAscent = this@DataCollector.totalAscent
            totalDescent = this@DataCollector.totalDescent
            totalDistance = this@DataCollector.totalDistance
            movedDistance = this@DataCollector.movedDistance
            minAltitude = this@DataCollector.minAltitude
            maxAltitude = this@DataCollector.maxAltitude
            currentAltitude = this@DataCollector.currentAltitude
            currentSpeed = this@DataCollector.currentSpeed
            maxSpeed = this@DataCollector.maxSpeed
            averageSpeed = this@DataCollector.averageSpeed
            totalAverageSpeed = this@DataCollector.totalAverageSpeed
            acceleration = this@DataCollector.acceleration
            minutesPerMeter = this@DataCollector.minutesPerMeter
            averageMinutesPerMeter = this@DataCollector.averageMinutesPerMeter
            metersPerMinute = this@DataCollector.metersPerMinute
            averageMetersPerMinute = this@DataCollector.averageMetersPerMinute
            climbRate = this@DataCollector.climbRate
            bearing = this@DataCollector.bearing
            trackedMilliseconds = this@DataCollector.trackedMilliseconds
            recordedMilliseconds = this@DataCollector.recordedMilliseconds
            movedMilliseconds = this@DataCollector.movedMilliseconds
            pausedMilliseconds = this@DataCollector.pausedMilliseconds
            // Paused time is computed live from pausedAt here, while pausedMilliseconds grows only
            // on the once-a-second tick.
            pausedSinceMilliseconds = if (this@DataCollector.state == State.PAUSED) System.currentTimeMillis() - pausedAt else 0
            gpsAccuracy = this@DataCollector.gpsAccuracy
            gpsSignalStrength = this@DataCollector.gpsSignalStrength
            // Position comes from the newest path point, or 0.0 when the path is empty.
            latitude = if (locations.size > 0) locations[locations.size - 1].latitude else 0.0
            longitude = if (locations.size > 0) locations[locations.size - 1].longitude else 0.0
            lowSpeed = this@DataCollector.lowSpeed
            moving = this@DataCollector.moving
        }
    }

    /**
     * For each priority, the source that is not wanted is unsubscribed, so at most one of the two
     * sources feeds this observer after the call.
     */
    private fun setLocationPriority(priority: LocationPriority) {
        when (priority) {
            LocationPriority.HIGH -> {
                AudioGuideStatus.getInstance(context).removeObserver(this)
                LocationSource.getInstance(context).observeForever(this)
            }
            LocationPriority.MEDIUM -> {
                AudioGuideStatus.getInstance(context).observeForever(this)
                LocationSource.getInstance(context).removeObserver(this)
            }
            else -> {
                AudioGuideStatus.getInstance(context).removeObserver(this)
                LocationSource.getInstance(context).removeObserver(this)
            }
        }
    }

    /**
     * Leaves state, listeners and the handler task untouched; stop removes the task before calling
     * this. Dropping recorder makes the next start create a new one in developer mode.
     */
    private fun reset() {
        recorder = null

        locations.clear()
        lastLocation = null
        lastFilteredLocation = null
        lastUpdateTime = 0
        startedAt = 0
        pausedAt = 0
        shortSpeedometer.clear()

        altitudeUpdated = false
        lowSpeed = true
        moving = false
        gpsSignalMissing = false

        totalAscent = 0.0
        totalDescent = 0.0
        totalDistance = 0.0
        movedDistance = 0.0
        minAltitude = 0.0
        maxAltitude = 0.0
        currentAltitude = 0.0
        lastAltitude = null
        currentSpeed = 0.0 // current speed in m/s
        maxSpeed = 0.0
        averageSpeed = 0.0
        totalAverageSpeed = 0.0
        acceleration = 0.0
        minutesPerMeter = 0.0
        averageMinutesPerMeter = 0.0
        metersPerMinute = 0.0
        averageMetersPerMinute = 0.0
        climbRate = 0.0
        bearing = 0f
        recordedMilliseconds = 0
        trackedMilliseconds = 0
        movedMilliseconds = 0
        pausedMilliseconds = 0
        gpsAccuracy = 0f
        gpsSignalStrength = 0

        altitudeFilter.clear()
        speedFilter.clear()
    }

    /**
     * Must be called if tracking should be started
     */
    fun start() {
        // A PAUSED collector does get past this check. On resume, startedAt is set to the resume
        // time, so onLocationReceived does not count the first gap after it as moving.
        if (state == State.STARTED) {
            return
        }

        // Needs either fine or coarse location permission; without one it returns silently and the
        // state does not change.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        if (recorder == null && developerModeActive) {
            recorder = LocationRecorder(context)
        }

        setLocationPriority(LocationPriority.HIGH)
        lastUpdateTime = System.currentTimeMillis()
        startedAt = System.currentTimeMillis()

        // Any earlier task is removed first, so resuming from PAUSED never leaves two timers
        // reposting.
        updateTask?.let { handler.removeCallbacks(it) }
        updateTask = object : Runnable {
            override fun run() {
                updateMetrics()
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
            }
        }
        // The first run comes on a later pass of the handler's loop. Each run then reposts itself
        // one second later until stop removes it.
        handler.post(updateTask!!)

        // The state changes only after the observer is registered. A fix delivered during
        // registration is dropped by the state check in onLocationReceived.
        state = State.STARTED
        notifyDataUpdated()
    }

    /**
     * Must be called if the tracking should be paused - has no effect if the state is not [State.STARTED]
     */
    fun pause() {
        if (state != State.STARTED) {
            return
        }

        // The timer keeps running while paused, so updateMetrics keeps adding to
        // pausedMilliseconds. The switch to AudioGuideStatus still delivers fixes, but
        // onLocationReceived ignores them unless the state is STARTED.
        state = State.PAUSED
        moving = false
        pausedAt = System.currentTimeMillis()

        setLocationPriority(LocationPriority.MEDIUM)
        notifyDataUpdated()
    }

    /**
     * Called when we want to stop the tracking
     * This will cause a reset to the internal state of [DataCollector]
     */
    fun stop() {
        if (state == State.STOPPED) {
            return
        }

        // onStateChanged fires first. Listeners then get the final data and locations before reset
        // clears them.
        state = State.STOPPED
        setLocationPriority(LocationPriority.NONE)

        updateTask?.let { handler.removeCallbacks(it) }
        notifyDataUpdated()
        notifyLocationsUpdated()

        reset()
    }

    /**
     * Run once a second by [updateTask] to update the time based metrics
     */
    private fun updateMetrics() {
        val now = System.currentTimeMillis()
        // Elapsed wall time since the previous tick, or since start, which also sets
        // lastUpdateTime.
        val elapsedTime = now - lastUpdateTime
        lastUpdateTime = now

        if (state == State.PAUSED) {
            pausedMilliseconds += elapsedTime
            notifyDataUpdated()
            return
        }

        recordedMilliseconds += elapsedTime
        var accelerationDistSum = 0.0
        var olderSpeed = 0.0
        var newestSpeed = 0.0
        var firstClimbRate2Alt = 0.0
        var climbRate2DistSum = 0.0
        var lastClimbRate2Alt = 0.0
        var lastClimbRate2Time: Long = 0
        var firstClimbRate2Time: Long = 0

        // Removes fixes whose own timestamp is 15 s or more behind the device clock.
        while (shortSpeedometer.size > 0 && shortSpeedometer[0].time <= now - 15000.0) {
            shortSpeedometer.removeAt(0)
        }

        // At least two fixes are needed for any difference. With fewer, every accumulator stays 0,
        // and acceleration and climb rate come out as 0.
        if (shortSpeedometer.size >= 2) {
            val latestLoc = shortSpeedometer[shortSpeedometer.size - 1]
            lastClimbRate2Time = latestLoc.time
            lastClimbRate2Alt = latestLoc.altitude
            newestSpeed = if (latestLoc.hasSpeed()) latestLoc.speed.toDouble() else 0.0
            firstClimbRate2Time = shortSpeedometer[0].time

            // Walks backwards from the second newest fix. Fixes within 2 s of the newest form the
            // acceleration window: olderSpeed ends as the speed of its oldest fix, and
            // accelerationDistSum is the path length across the window. Fixes within 15 s form the
            // climb window, which ends with the altitude and time of its oldest fix.
            for (i in shortSpeedometer.size - 2 downTo 0) {
                val loc: Location = shortSpeedometer[i]

                if (loc.time >= lastClimbRate2Time - 2000.0) {
                    olderSpeed = if (loc.hasSpeed()) loc.speed.toDouble() else 0.0
                    accelerationDistSum += loc.distanceTo(shortSpeedometer[i + 1]).toDouble()
                }

                if (loc.time >= lastClimbRate2Time - 15000.0) {
                    firstClimbRate2Alt = loc.altitude
                    climbRate2DistSum += loc.distanceTo(shortSpeedometer[i + 1]).toDouble()
                    firstClimbRate2Time = loc.time
                }
            }
        }

        // Uses a = (v² − u²) / 2s. For example, speeds of 3 and 5 m/s over 8 m give (25 − 9) / 16
        // = 1.0 m/s². That is blended 60/40 with the previous value, and results of 0.01 or less
        // keep the previous value.
        acceleration = if (accelerationDistSum == 0.0 || newestSpeed == olderSpeed) {
            0.0
        } else {
            val newAcceleration = (newestSpeed.pow(2) - olderSpeed.pow(2)) / (2 * accelerationDistSum)
            if (abs(newAcceleration) > 0.01) {
                0.6 * newAcceleration + 0.4 * acceleration
            } else acceleration
        }

        val diffAlt = lastClimbRate2Alt - firstClimbRate2Alt
        // Altitude change per minute over the climb window, used only when the change exceeds 0.25
        // and the span exceeds 1 ms. For example, +3 m over 30000 ms gives 6 per minute, so
        // climbRate becomes 0.6 plus 0.4 times its previous value; otherwise it is set to 0.
        climbRate = if (abs(diffAlt) > 0.25 && lastClimbRate2Time - firstClimbRate2Time > 1) {
            0.1 * (diffAlt / ((lastClimbRate2Time - firstClimbRate2Time) / 60000.0)) + 0.4 * climbRate
        } else {
            0.0
        }

        // currentSpeed is the speed reported by the latest accepted fix. When it is 0, the pace,
        // acceleration and climb values are zeroed, overriding what was computed above.
        if (currentSpeed > 0) {
            if (movedMilliseconds > 0) {
                val avgSpeed = movedDistance / (movedMilliseconds / 1000.0)
                // The moving-only average; results below 0 or above 1000 are replaced by 0.
                averageSpeed = if (avgSpeed < 0 || avgSpeed > 1000) {
                    0.0
                } else avgSpeed
            }

            if (climbRate2DistSum > 0) {
                // Minutes per meter over the climb window. For example, 30000 ms over 60 m gives
                // 0.5 / 60 ≈ 0.00833, which is blended 10/90 with the previous value;
                // metersPerMinute is its inverse.
                val calcMinutesPerMeter = (lastClimbRate2Time - firstClimbRate2Time) / 60000.0 / climbRate2DistSum
                minutesPerMeter = 0.1 * calcMinutesPerMeter + 0.9 * minutesPerMeter
                metersPerMinute = (1.0 / minutesPerMeter)
            }
        } else {
            currentSpeed = 0.0
            minutesPerMeter = 0.0
            metersPerMinute = 0.0
            acceleration = 0.0
            climbRate = 0.0
        }

        // The overall averages divide by trackedMilliseconds, which covers time with fixes rather
        // than wall time.
        if (trackedMilliseconds > 0 && totalDistance > 0) {
            totalAverageSpeed = totalDistance / (trackedMilliseconds / 1000.0)
            averageMinutesPerMeter = (trackedMilliseconds / 60000.0) / totalDistance
            averageMetersPerMinute = (1.0 / averageMinutesPerMeter)
        }

        // maxSpeed is only raised after more than 10 s tracked and more than 50 of distance, so
        // early readings cannot set it.
        if (trackedMilliseconds > 10000 && totalDistance > 50) {
            maxSpeed = max(maxSpeed, currentSpeed)
        }

        // Fires when the whole seconds of trackedMilliseconds land on a multiple of 120.
        // trackedMilliseconds only grows when fixes arrive, so several ticks can land on the same
        // second; altitudeUpdated limits that second to one recalculation.
        if (trackedMilliseconds > 0 && (trackedMilliseconds / 1000) % 120 == 0L) {
            if (!altitudeUpdated) {
                recalculateAltitudes()
                Log.d("DataCollector", "Updated altitude with the Sample algorithm...")
                altitudeUpdated = true
            }
        } else {
            altitudeUpdated = false
        }

        notifyDataUpdated()

        updateGpsState()
    }

    /**
     * Reports a missing signal when the GPS provider is off, or when the last accepted fix is
     * newer than startedAt but more than a minute old. Before the first fix after start, time
     * equals startedAt, so the signal is never reported missing however long that takes. Listeners
     * hear only changes.
     */
    private fun updateGpsState() {
        if (state != State.STARTED) {
            return
        }

        if (!FragmentHelper.isGpsCheckAllowed(context)) {
            return
        }

        val locEnabled = locationManager != null && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )
        var missing = false

        if (!locEnabled) {
            missing = true
        } else {
            val time = lastLocation?.time ?: startedAt

            if (time > startedAt && System.currentTimeMillis() - time > TimeUnit.MINUTES.toMillis(1)) {
                missing = true
            }
        }

        if (missing != gpsSignalMissing) {
            gpsSignalMissing = missing
            listeners.forEach { it.onGPSSignalStateChanged(gpsSignalMissing, locEnabled) }
        }
    }

    private fun addLocation(location: Location) {
        if (location.hasAltitude()) {
            // A fix's altitude counts as an outlier when the window is full, it differs from the
            // window average by more than 30 and from the last reference altitude by more than 10,
            // and it arrives within 5 s of that reference. An outlier is replaced by the average;
            // any other fix becomes the new reference.
            if (lastFilteredLocation != null
                    && altitudeFilter.isFull
                    && abs(location.altitude - altitudeFilter.average()) > 30
                    && abs(location.altitude - lastFilteredLocation!!.altitude) > 10
                    && location.time - lastFilteredLocation!!.time <= TimeUnit.SECONDS.toMillis(5)) {

                location.altitude = altitudeFilter.average().toDouble()
            } else {
                lastFilteredLocation = location
            }

            // Either way, the value goes through the filter, and the filter's result is written
            // back into the caller's Location object.
            location.altitude = altitudeFilter.filter(location.altitude.toFloat()).toDouble()
        } else {
            // A fix without altitude borrows the newest recorded altitude while the window is
            // filling, and the window average once it is full.
            if (!altitudeFilter.isFull) {
                val loc = locations.lastOrNull(Location::hasAltitude)
                if (loc != null) {
                    location.altitude = loc.altitude
                }
            } else {
                location.altitude = altitudeFilter.average().toDouble()
            }
        }

        locations.add(location)

        // For the first three points the segment lengths are summed, skipping any segment longer
        // than 600.
        if (locations.size < 4) {
            if (locations.size >= 2) {
                val prevPoint = locations[locations.size - 2]
                val distance = locations[locations.size - 1].distanceTo(prevPoint).toDouble()
                val newDistance = if (distance < 0 || distance > 600) 0.0 else distance

                totalDistance += newDistance
            }
        } else {
            // From the fourth point on, the distance is updated step by step, and the previous one
            // or two points may be removed.
            val oldDistance = totalDistance
            val lastPoint = locations[locations.size - 2]
            val preLastPoint = locations[locations.size - 3]
            val currentNewBearing = lastPoint.bearingTo(location).toDouble()
            val currentOldBearing = preLastPoint.bearingTo(lastPoint).toDouble()
            val currentBearingDiffNormalized = normalizeAngle(currentNewBearing - currentOldBearing)

            val dist1 = lastPoint.distanceTo(location).toDouble()
            val dist2 = preLastPoint.distanceTo(location).toDouble()
            var newDistance = oldDistance + dist1

            // Both limits scale with the speed of the latest accepted fix. At 4 m/s they are 20
            // and 60; at 0 m/s they are 5 and 0.
            val maxDistance = max(5.0, 5 * currentSpeed)
            val maxDistance2 = min( 200.0, 15 * currentSpeed)

            // The middle point is dropped when the new fix lies within maxDistance of the point
            // before it. It is also dropped when the new segment's absolute bearing is under 10
            // degrees and that distance is below maxDistance2.
            if (dist2 < maxDistance || abs(currentNewBearing) < 10 && dist2 < maxDistance2) {
                // the previous point adds nothing to the path - remove it
                locations.removeAt(locations.size - 2)
                // Rebases the total: removes the two segments through the dropped point and adds
                // the direct segment.
                newDistance = newDistance - dist1 - preLastPoint.distanceTo(lastPoint) + dist2
            } else {
                val prePreLastPoint = locations[locations.size - 4]
                val currentBearingDiffNormalized2 = normalizeAngle(currentOldBearing - prePreLastPoint.bearingTo(preLastPoint))

                // Two successive turns of opposite sign that almost cancel count as a zig-zag. The
                // sum must be under 10, both segment bearings under 30, and the new fix within
                // min(20, 10 × speed) of the point three back. Both middle points are then
                // removed, and the total is rebased onto one direct segment.
                val currentBearingDiffSum = currentBearingDiffNormalized + currentBearingDiffNormalized2

                // a zig-zag over the last two points - remove both of them
                if (location.distanceTo(prePreLastPoint) < min(20.0, 10 * currentSpeed)
                        && abs(currentBearingDiffSum / 2.0) < 10 && abs(currentNewBearing) < 30 && abs(currentOldBearing) < 30 && abs(currentBearingDiffSum) < 10
                        && (currentBearingDiffNormalized < 0 && currentBearingDiffNormalized2 > 0 || currentBearingDiffNormalized > 0 && currentBearingDiffNormalized2 < 0)) {
                    locations.removeAt(locations.size - 2)
                    locations.removeAt(locations.size - 2)
                    newDistance = newDistance - dist1 - preLastPoint.distanceTo(lastPoint) - prePreLastPoint.distanceTo(preLastPoint) + prePreLastPoint.distanceTo(location)
                }
            }

            // Clamped so that rebasing can never leave a negative total.
            totalDistance = if (newDistance < 0) 0.0 else newDistance
        }

        if (location.hasSpeed()) {
            val smoothedSpeed = speedFilter.filter(location.speed)

            // A NaN from the speed filter is skipped, which leaves lowSpeed as it was.
            if (!java.lang.Float.isNaN(smoothedSpeed)) {
                if (smoothedSpeed.toDouble() > HIGH_SPEED_THRESHOLD && lowSpeed) {
                    listeners.forEach { it.onTrackingThresholdCrossed(false) }
                    lowSpeed = false
                } else if (smoothedSpeed.toDouble() < LOW_SPEED_THRESHOLD && !lowSpeed) {
                    listeners.forEach { it.onTrackingThresholdCrossed(true) }
                    lowSpeed = true
                }
            }
        }

        notifyLocationsUpdated()
    }

    /**
     * Serves as the public entry point as well as the observer callback. The early returns below
     * come before any state changes, except the accuracy check, which also clears the altitude
     * window, and the strength check, which follows the update of gpsSignalStrength.
     */
    fun onLocationReceived(location: Location?) {
        if (location == null) {
            return
        }

        if (state != State.STARTED) {
            return
        }

        // Rejects fixes older than the newest path point; equal times pass. With an empty path the
        // comparison is against 0.
        if (location.time - ((if (locations.isNotEmpty()) locations.last().time else null) ?: 0) < 0) {
            return
        }

        // A fix with no accuracy, or with accuracy above 250 m, is dropped and clears the altitude
        // window.
        if (!location.hasAccuracy() || location.accuracy > 250) {
            altitudeFilter.clear()
            return
        }

        // Only present in developer mode. It records before the later filters, so it also sees
        // fixes that are dropped below.
        recorder?.record(location, locations, altitudeFilter.average())

        // For example, an accuracy of 30 gives strength 2, and an accuracy of 10 gives 4.
        gpsSignalStrength = when {
            location.accuracy < 11 -> 4
            location.accuracy < 26 -> 3
            location.accuracy < 51 -> 2
            location.accuracy < 100 -> 1
            else -> 0
        }

        // During the first 4 s of recorded time, only fixes of strength 3 or 4 pass.
        if (gpsSignalStrength < 3 && recordedMilliseconds < TimeUnit.SECONDS.toMillis(4)) {
            return
        }

        // A fix whose altitude is exactly 0.0 is rejected entirely.
        if (location.hasAltitude() && location.altitude == 0.0) {
            return
        }

        if (lastLocation != null) {
            val distance = lastLocation!!.distanceTo(location)
            val lastTimeDiff = location.time - lastLocation!!.time
            var speed = 0.0

            val elapsedSeconds: Double = SpeedSettings.time().toSeconds(lastTimeDiff)
            if (elapsedSeconds > 0.0) {
                speed = distance / elapsedSeconds
            }

            // A jump of more than 100 within 30 s is rejected if the bearing is exactly -1, the
            // speed is NaN, or the speed exceeds twice maxSpeed or five times averageSpeed. While
            // maxSpeed is 0, any such jump with a positive speed is rejected.
            if (distance > 100 && lastTimeDiff < 30000 && (location.hasBearing() && location.bearing == -1f || speed.isNaN() ||
                        speed > maxSpeed * 2 || speed > averageSpeed * 5)) {
                return // too fast - GPS is unprecise.
            }

            if (lastTimeDiff > 0) {
                trackedMilliseconds += lastTimeDiff
            }

            // The speed used for the moving test counts vertical change twice. For example, 10
            // horizontal plus 2 of altitude change over 5 elapsed seconds gives (10 + 4) / 5 =
            // 2.8.
            var tmpDistance = distance
            if (lastLocation!!.hasAltitude() && location.hasAltitude()) {
                tmpDistance += 2 * abs(lastLocation!!.altitude - location.altitude).toFloat()
            }

            speed = if (elapsedSeconds > 0.0) {
                (tmpDistance / elapsedSeconds)
            } else 0.0

            // A gap counts as moving only if the previous fix came after startedAt, the new fix
            // reports a speed, and the computed speed exceeds 0.3. Moved time and moved distance
            // are clamped to the tracked totals.
            if (lastLocation!!.time > startedAt && location.hasSpeed() && speed > 0.3) {
                moving = true
                movedMilliseconds += lastTimeDiff
                if (movedMilliseconds > trackedMilliseconds) {
                    movedMilliseconds = trackedMilliseconds
                    Log.e(javaClass.name, "The moved milliseconds should never be larger than the recorded ones")
                }

                movedDistance += distance
                if (movedDistance > totalDistance) {
                    movedDistance = totalDistance
                    Log.d(javaClass.name, "The moved distance should never be larger than the total distance")
                }
            } else {
                moving = false
            }
        }

        // Every fix that reaches this point updates lastLocation and shortSpeedometer, even if it
        // is too close to be added to the path.
        lastLocation = location
        bearing = location.bearing
        currentSpeed = if (location.hasSpeed()) location.speed.toDouble() else 0.0
        shortSpeedometer.add(location)
        gpsAccuracy = location.accuracy

        // Only fixes more than 2 from the newest path point reach addLocation. Afterwards the
        // newest path point is this fix, because pruning only removes earlier points.
        if (locations.isEmpty() || location.distanceTo(locations.last()) > 2) {
            addLocation(location)

            var diff = 0.0

            // The altitude difference is taken between the two newest path points after pruning,
            // and only when both have an altitude and an accuracy of 250 or better.
            if (locations.size > 1) {
                if (locations[locations.size - 1].hasAltitude() && locations[locations.size - 2].hasAltitude()
                        && locations[locations.size - 1].accuracy <= 250.0 && locations[locations.size - 2].accuracy <= 250.0) {
                    diff = locations[locations.size - 1].altitude - locations[locations.size - 2].altitude
                }
            }

            val lastLoc = locations[locations.size - 1]
            // Returning here skips the final notifyDataUpdated; addLocation has already sent the
            // locations.
            if (!lastLoc.hasAccuracy() || lastLoc.accuracy < 0 || !lastLoc.hasAltitude()) {
                return
            }

            if (lastLoc.accuracy <= 250) {
                currentAltitude = lastLoc.altitude
                // A stored 0.0 means no minimum yet. Fixes with an altitude of exactly 0.0 were
                // rejected earlier.
                minAltitude = if (minAltitude != 0.0) min(minAltitude, currentAltitude) else currentAltitude
                maxAltitude = max(maxAltitude, currentAltitude)
            }

            // Ascent and descent are counted only after 10 s of tracked time; a diff of 0 adds
            // nothing.
            if (trackedMilliseconds > 10000) {
                if (diff > 0) {
                    totalAscent += diff
                } else {
                    totalDescent += abs(diff)
                }
            }
        }

        notifyDataUpdated()
    }

    fun addListener(listener: DataCollectorListener) {
        // Duplicates are ignored. onTrackingThresholdCrossed is called with the current flag even
        // though no threshold was crossed.
        if (!listeners.contains(listener)) {
            listeners.add(listener)

            listener.onDataUpdated(buildBundle())
            listener.onLocationsUpdated(locations)
            listener.onTrackingThresholdCrossed(lowSpeed)
        }
    }

    fun removeListener(listener: DataCollectorListener) {
        listeners.remove(listener)
    }

    private fun notifyDataUpdated() {
        val data = buildBundle()
        listeners.forEach { it.onDataUpdated(data) }
    }

    private fun notifyLocationsUpdated() {
        // Listeners get the live list, not a copy.
        val list: List<Location> = locations
        listeners.forEach { it.onLocationsUpdated(list) }
    }

    companion object {
        /**
         * Converted once to m/s through SpeedSettings when the class loads.
         */
        private val HIGH_SPEED_THRESHOLD = SpeedSettings.speed().toMetersPerSecond(14.0)
        private val LOW_SPEED_THRESHOLD = SpeedSettings.speed().toMetersPerSecond(7.0)
    }

    /**
     * Rebuilds totalAscent and totalDescent from the whole path with a hysteresis of 30. After an
     * ascent is booked, the pending change must fall to −30 before descent is booked; after a
     * descent, it must rise by 30 before ascent is booked. Reaching exactly maxAltitude or
     * minAltitude books the change at once. For example, altitudes 100, 110, 105, 125 (105 being
     * neither extreme) give ascent 25 and descent 0.
     */
    private fun recalculateAltitudes() {
        if (locations.size < 2) {
            return
        }

        val threshold = 30.0
        var ascentThreshold = 0.0
        var descentThreshold = 0.0
        var pendingChange = 0.0
        var ascent = 0.0
        var oldAscent = 0.0
        var descent = 0.0
        var altitude = 0.0

        for (i in 1 until locations.size) {
            if (locations[i].hasAltitude() && locations[i - 1].hasAltitude()) {
                altitude = locations[i].altitude
                pendingChange += (locations[i].altitude - locations[i - 1].altitude)

                if (pendingChange >= ascentThreshold || altitude == maxAltitude) {
                    // we add up ascent
                    oldAscent += pendingChange
                    descentThreshold = -threshold
                    pendingChange = 0.0
                    ascentThreshold = 0.0
                } else if (pendingChange <= descentThreshold || altitude == minAltitude) {
                    // we add up descent - ascent stays the same.
                    descent += abs(pendingChange)
                    ascentThreshold = threshold
                    pendingChange = 0.0
                    descentThreshold = 0.0
                }
            }
        }

        // now we just add the remaining pendingChange value to ascent - if positive else to descent
        ascent = if (pendingChange > 0) oldAscent + pendingChange else oldAscent
        descent = if (pendingChange < 0) descent + abs(pendingChange) else descent

        totalAscent = ascent
        totalDescent = descent

        notifyDataUpdated()
    }

    /**
     * Maps an angle difference into [-180, 180]. For example, 270 becomes -90 and -200 becomes
     * 160.
     */
    private fun normalizeAngle(angle: Double): Double {
        var angle = angle
        while (angle > 180) {
            angle -= 360.0
        }

        while (angle < -180) {
            angle += 360.0
        }

        return angle
    }
}
