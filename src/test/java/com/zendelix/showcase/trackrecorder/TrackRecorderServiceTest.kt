/*
 * Tests TrackRecorderService as a bound service under Robolectric. Location fixes come through the
 * shadow LocationManager, data updates are passed in directly, and notification actions are
 * replayed through onStartCommand. Before each test, the repository manager and the challenge
 * notifier and tracker singletons are cleared by reflection so they are rebuilt for that test's
 * Application. Location permission is then granted and GPS enabled, and the service is created and
 * bound for its LocalBinder instance. Checks cover the recording state and its stored copy,
 * statistics, notifications, the advised follow mode, the buddy beacon and track edits.
 */
package com.zendelix.showcase.trackrecorder

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.datacollector.DataCollector.State
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.buddybeacon.BuddyBeaconState
import com.zendelix.showcase.content.challenges.ChallengeNotifier
import com.zendelix.showcase.content.challenges.ChallengeTracker
import com.zendelix.showcase.map.FollowMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.TimeUnit

class TrackRecorderServiceTest : StubServerTest() {

    private lateinit var controller: ServiceController<TrackRecorderService>
    private lateinit var service: TrackRecorderService
    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Base time for the simulated fixes, so their timestamps are current.
     */
    private val t0 = System.currentTimeMillis()

    @Before
    fun bindService() {
        // RepositoryManager's field is static, so it is cleared with a null receiver. The
        // SingletonHolder field belongs to each holder, so it is cleared on ChallengeNotifier and
        // on ChallengeTracker in turn.
        RepositoryManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            it.set(ChallengeNotifier, null)
            it.set(ChallengeTracker, null)
        }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        controller = Robolectric.buildService(TrackRecorderService::class.java).create()
        service = (controller.get().onBind(Intent(context, TrackRecorderService::class.java)) as TrackRecorderService.LocalBinder).getService()
    }

    @After
    fun destroyService() = controller.destroy().let { }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * One GPS fix per step, each 10 s after the last, at latitude 46. east is metres eastward,
     * since at that latitude one degree of longitude spans about 77,300 m.
     */
    private fun fix(step: Int, east: Double) {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.0
            longitude = 11.0 + east / 77_300.0
            altitude = 500.0
            accuracy = 5f
            speed = 2f
            time = t0 + step * 10_000L
        })
        // Runs the main looper so the simulated location is delivered before the caller checks
        // anything.
        idle()
    }

    private fun foreground() = shadowOf(service).lastForegroundNotification

    /**
     * Replays the notification's single action by reading the intent saved in its PendingIntent
     * and handing it to onStartCommand.
     */
    private fun runAction(notification: android.app.Notification) =
        service.onStartCommand(shadowOf(notification.actions.single().actionIntent).savedIntent, 0, 1)

    /**
     * Polls for up to 10 s and returns either way; a timeout shows up as the failing assertion
     * that follows.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
    }

    @Test
    fun recordsATrackWithPauseAndStartInItsNotification() {
        service.startRecording()
        assertEquals(State.STARTED, service.state)
        assertEquals("Pause", foreground().actions.single().title)
        for (step in 0..3) fix(step, step * 20.0)
        // Four fixes 20 m apart leave three gaps, so 3 × 20 = 60 m; each fix also adds one
        // coordinate to the segment's single feature.
        assertEquals(60.0, service.trackStatistics.value!!.totalDistance, 1.0)
        assertEquals(4, service.currentSegment.main.features.single().geometry.coordinates.size())

        runAction(foreground())
        assertEquals(State.PAUSED, service.state)
        // The paused state is also persisted, and a new TrackingSettings reads it back.
        assertEquals(State.PAUSED, TrackingSettings(context).getState())
        assertEquals("Start", foreground().actions.single().title)
        // the notification's body is no Start button
        assertFalse(shadowOf(foreground().contentIntent).savedIntent.hasExtra("notification_action"))

        runAction(foreground())
        assertEquals(State.STARTED, service.state)
        service.stopRecording()
        assertEquals(State.STOPPED, TrackingSettings(context).getState())
        assertNull(notifications.getNotification(10))
    }

    @Test
    fun alertsAfterFourHoursOfPauseAndInPowerSaveMode() {
        service.startRecording()
        val powerManager = shadowOf(context.getSystemService(Context.POWER_SERVICE) as PowerManager)
        powerManager.setIsPowerSaveMode(true)
        // Each data update rechecks power-save mode: the alert appears while the mode is on and
        // goes on the next update after it is off.
        service.onDataUpdated(DataCollectorBundle())
        assertNotNull(notifications.getNotification(12))
        powerManager.setIsPowerSaveMode(false)
        service.onDataUpdated(DataCollectorBundle())
        assertNull(notifications.getNotification(12))

        // Three hours of pause raise no alert and five hours do, so the limit lies between them.
        service.onDataUpdated(DataCollectorBundle().apply { pausedSinceMilliseconds = TimeUnit.HOURS.toMillis(3) })
        assertNull(notifications.getNotification(11))
        service.onDataUpdated(DataCollectorBundle().apply { pausedSinceMilliseconds = TimeUnit.HOURS.toMillis(5) })
        assertEquals("Still recording?", notifications.getNotification(11).extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun advisesTheMapsFollowMode() {
        service.startRecording()
        // Each follow mode is read only after idle(), so any update queued on the main looper has
        // landed.
        service.onTrackingThresholdCrossed(false)
        idle()
        assertEquals(FollowMode.FOLLOW_WITH_HEADING, service.followMode.value)
        service.pauseRecording()
        idle()
        assertEquals(FollowMode.FOLLOW_WITH_BEARING, service.followMode.value)
        service.startRecording()
        idle()
        assertEquals(FollowMode.FOLLOW_WITH_HEADING, service.followMode.value)
        service.onTrackingThresholdCrossed(true)
        idle()
        assertEquals(FollowMode.FOLLOW, service.followMode.value)
    }

    @Test
    fun startsTheBuddyBeaconWithTheRecordingAndStopsAllOnLogout() {
        BuddyBeaconState(context).durationType = BuddyBeaconState.DurationType.AUTO
        signIn()
        service.startRecording()
        // The beacon service is started asynchronously, so the test waits for a started service
        // before reading its action.
        waitFor { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService() != null }
        assertEquals("action_beacon_start", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedService.action)

        // With the beacon marked active, logout is expected to stop both the recording and the
        // beacon.
        BuddyBeaconState(context).setBeaconActive(true)
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.zendelix.sdk.UserDidLogout"))
        idle()
        assertEquals(State.STOPPED, service.state)
        assertEquals("action_beacon_stop", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedService.action)
    }

    @Test
    fun passesTrackEditsToTheCoordinator() {
        service.startFromTemplate(TrackingCoordinator.TemplateMode.TOUR, "1001", true)
        // Observed forever so the status live data is active without a lifecycle owner.
        val status = service.getTrackingStatus("1001").also { it.observeForever { } }
        assertEquals(TrackingCoordinator.TrackingStatus.TRACKING_TEMPLATE, status.value)
        fix(0, 0.0)
        fix(1, 20.0)
        service.addWaypoint("w1", "Spring", WaypointIcon.WATER, null)
        val image = ObjectMappers.getSharedMapper().readValue("""{"id": "i1", "type": "image", "title": "View"}""", Image::class.java)
        // The first add succeeds, and adding the same image again is refused.
        assertTrue(service.addImage(image))
        assertFalse(service.addImage(image))
        // Only the track and the waypoint are segment features; the image adds none.
        assertEquals(listOf("track", "waypoint"), service.currentSegment.main.features.map { it.properties.path("type").asText() })
        assertEquals(2, service.recordingEvents.value!!.size)

        service.removeWaypoint("w1")
        // Finishing ends template tracking but keeps the track; clearTrack then empties the
        // segment.
        service.finishTrack()
        assertEquals(TrackingCoordinator.TrackingStatus.NOT_TRACKING, status.value)
        assertEquals(listOf("track"), service.currentSegment.main.features.map { it.properties.path("type").asText() })
        service.clearTrack()
        assertTrue(service.currentSegment.main.features.isEmpty())
    }
}
