/*
 * Tests for DataCollector, driven by simulated GPS fixes under Robolectric. The listener
 * registered in setUp copies each new state, the latest bundle and the current point count into
 * fields. Each test calls start() first, then feeds fixes through fix(), which simulates a
 * location and idles the main looper so the callbacks have run before the assertions read those
 * fields.
 */
package com.zendelix.datacollector

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataCollectorTest {

    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh collector and empty
     * recorded fields.
     */
    private val collector = DataCollector(app, false)
    private val states = mutableListOf<DataCollector.State>()
    /**
     * Replaced on each onDataUpdated call, so it holds the last bundle the collector reported,
     * even after the collector has reset its own.
     */
    private var data = DataCollectorBundle()
    /**
     * Size of the last location list reported, which is the number of points accepted into the
     * track.
     */
    private var points = 0
    /**
     * Fix timestamps are offsets from this, so tracked-time assertions come out as exact multiples
     * of 10 000 ms.
     */
    private val t0 = System.currentTimeMillis()

    @Before
    fun setUp() {
        // The permission and the enabled GPS provider are set on the shadows before any test
        // starts the collector, so the simulated fixes can be delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        collector.addListener(object : DataCollector.DataCollectorListener {
            override fun onStateChanged(oldState: DataCollector.State, newState: DataCollector.State) { states += newState }
            override fun onDataUpdated(data: DataCollectorBundle) { this@DataCollectorTest.data = data }
            override fun onLocationsUpdated(locations: List<Location>) { points = locations.size }
            override fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean) {}
            override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {}
        })
    }

    /** A fix [step] * 10 s after the start, [east] m east of the start point at [altitude] m, walking at 2 m/s. */
    private fun fix(step: Int, east: Double, altitude: Double = 500.0) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.0
            // At latitude 46° one degree of longitude is about 111 320 m × cos 46° ≈ 77 330 m, so
            // east / 77 300 is roughly the offset in degrees. For example, 20 m gives about
            // 0.000259°.
            longitude = 11.0 + east / 77_300.0
            this.altitude = altitude
            accuracy = 5f
            speed = 2f
            bearing = 90f
            time = t0 + step * 10_000L
        }
        shadowOf(locationManager).simulateLocation(location)
        // Runs the callbacks posted to the main looper, so data and points are up to date when
        // fix() returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun recordsTheFixesOfTheLocationSourceIntoTrackAndStatistics() {
        collector.start()
        // Six fixes 20 m and 10 s apart, each 5 m higher than the last.
        for (step in 0..5) fix(step, step * 20.0, 500.0 + step * 5)

        assertEquals(DataCollector.State.STARTED, collector.state)
        assertEquals(6, points)
        // Five legs of 20 m make 100 m. The 1 m tolerance covers the approximate longitude
        // conversion.
        assertEquals(100.0, data.totalDistance, 1.0)
        // From the first fix to the last: 5 intervals × 10 s.
        assertEquals(50_000L, data.trackedMilliseconds)
        // The expected strength for fixes with 5 m accuracy.
        assertEquals(4, data.gpsSignalStrength)
        assertEquals(2.0, data.currentSpeed, 0.01)
        assertEquals(46.0, data.latitude, 1e-9)
    }

    @Test
    fun countsAscentAndDescentOfTheSmoothedAltitudesAfterTenSeconds() {
        collector.start()
        // the 20-value rolling window halves the steps: 500, 502.5, 505, 507.5, then the mean of all five, 502
        for (step in 0..3) fix(step, step * 20.0, 500.0 + step * 5)
        fix(4, 80.0, 480.0)

        // Ascent is counted from the smoothed 502.5 at 10 s up to 507.5, giving 5 m. The rise from
        // 500 within the first ten seconds is not counted.
        assertEquals(5.0, data.totalAscent, 1e-6)
        // Descent from the smoothed peak 507.5 down to 502.
        assertEquals(5.5, data.totalDescent, 1e-6)
        assertEquals(502.0, data.currentAltitude, 1e-6)
        // The maximum is the smoothed peak, not the raw 515 m.
        assertEquals(507.5, data.maxAltitude, 1e-6)
    }

    @Test
    fun derivesClimbRateAccelerationAndPaceFromTheFixesOfTheLastSeconds() {
        collector.start()
        for (step in 0..4) {
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 46.0
                // 3 m east per step, so 12 m over the four 1 s intervals.
                longitude = 11.0 + step * 3.0 / 77_300.0
                altitude = 500.0 + step
                accuracy = 5f
                // Reported speeds rise 2, 2.5, 3, 3.5, 4 m/s.
                speed = 2f + step / 2f
                bearing = 90f
                time = t0 + step * 1000L
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Advances the main looper's clock by a second, so anything the collector schedules within
        // that second runs before the values are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        // smoothed altitudes 500 to 502 in 4 s: 0.1 * 30 m/min; speeds 3 to 4 m/s over the last 2 s' 6 m;
        // 12 m in 4 s: a tenth of 0.0056 min/m
        assertEquals(3.0, data.climbRate, 0.05)
        assertEquals(0.6 * 7 / 12, data.acceleration, 0.01)
        assertEquals(1800.0, data.metersPerMinute, 30.0)
    }

    @Test
    fun rejectsAJumpWithoutCountingItsTime() {
        collector.start()
        fix(0, 0.0)
        fix(1, 20.0)
        // 780 m in 10 s after the fix at 20 m. The test expects this jump to be rejected.
        fix(2, 800.0)
        // The count stays at the two earlier points.
        assertEquals(2, points)
        fix(3, 40.0)

        assertEquals(3, points)
        // 0 → 20 → 40 m. The rejected fix adds no distance.
        assertEquals(40.0, data.totalDistance, 1.0)
        // Runs from the fix at step 0 to the one at step 3: 3 × 10 s.
        assertEquals(30_000L, data.trackedMilliseconds)
    }

    @Test
    fun ignoresFixesWhilePausedAndGoesOnAfterResuming() {
        collector.start()
        fix(0, 0.0)
        fix(1, 20.0)
        collector.pause()
        // Arrives while paused and is expected to be ignored.
        fix(2, 40.0)
        assertEquals(20.0, data.totalDistance, 1.0)
        // A paused collector still counts as active.
        assertTrue(collector.isActive)

        // Calling start() again resumes the recording, as the second STARTED in the state list
        // shows.
        collector.start()
        fix(3, 60.0)
        collector.stop()

        assertEquals(listOf(DataCollector.State.STARTED, DataCollector.State.PAUSED, DataCollector.State.STARTED,
                DataCollector.State.STOPPED), states)
        // The leg from the last accepted point at 20 m to the fix at 60 m adds 40 m. The fix made
        // while paused adds nothing.
        assertEquals(60.0, data.totalDistance, 1.0)
        // After stop the collector's own bundle is back to zero, while the listener's copy keeps
        // the final values.
        assertEquals(0.0, collector.bundle.totalDistance, 0.0)
    }
}
