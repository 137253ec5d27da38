/*
 * Runs BuddyBeaconService in Robolectric against the stub server and follows BuddyBeaconState,
 * which the service and the test read from the same application context. Each test starts the
 * service with the start action or a null intent. It then checks the foreground notification, the
 * positions the server received, any alarm set for an interval limit, and the ways the beacon
 * ends: the Stop action, the alarm and a logout broadcast. setUp runs first, since the service
 * needs location permission, a signed-in user and an enabled network provider.
 */
package com.zendelix.showcase.buddybeacon

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.TimeUnit

class BuddyBeaconServiceTest : StubServerTest() {
    private lateinit var state: BuddyBeaconState

    @Before
    fun setUp() {
        // Robolectric gives each test a new application, so singletons from the previous test are
        // dropped before anything uses them.
        resetSingletons()
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        state = BuddyBeaconState(context)
        signIn()
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * startCommand(0, 1) delivers the start intent with start id 1; later commands in the tests
     * use 2.
     */
    private fun start(): ServiceController<BuddyBeaconService> = Robolectric.buildService(BuddyBeaconService::class.java,
            Intent(context, BuddyBeaconService::class.java).setAction("action_beacon_start")).create().startCommand(0, 1)

    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun startSendsMyPositionsInTheForeground() {
        val service = start().get()

        // The foreground notification uses id 29420, which is looked up again later for its
        // updated text.
        assertEquals(29420, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Buddy beacon", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your position has not been sent yet", text(notification))
        assertEquals("Stop", notification.actions[0].title.toString())
        assertTrue(state.isBeaconActive)
        // The local binder hands out the running service itself.
        assertTrue((service.onBind(Intent()) as BuddyBeaconService.LocalBinder).getService().isRunning())

        // Idling the main looper lets the service register for locations before one is simulated.
        shadowOf(Looper.getMainLooper()).idle()
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 46.07
            longitude = 11.12
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
        // The position is not yet sent when simulateLocation returns. The test therefore idles the
        // looper and polls for up to 10 seconds until lastSentTime leaves 0.
        val end = System.currentTimeMillis() + 10_000
        while (state.lastSentTime == 0L && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // Exactly one position reaches the server for user u1, carrying the simulated latitude.
        assertEquals(46.07, server.beaconPositions("u1").single().get("latitude").asDouble(), 1e-9)
        assertTrue(state.lastSentTime > 0)
        val sent = text(shadowOf(service.getSystemService(android.app.NotificationManager::class.java)).getNotification(29420))
        // The notification under the same id now tells when the position was last sent.
        assertTrue(sent, sent.startsWith("Position last sent at"))
    }

    @Test
    fun theNotificationsStopActionStopsTheBeacon() {
        val controller = start()
        val service = controller.get()
        // The Stop action's pending intent keeps the intent it wraps, so delivering that intent as
        // a new command acts like tapping Stop.
        val stop = shadowOf(shadowOf(service).lastForegroundNotification.actions[0].actionIntent).savedIntent

        controller.withIntent(stop).startCommand(0, 2)

        assertFalse(service.isRunning())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(state.isBeaconActive)
    }

    @Test
    fun anIntervalStopsTheBeaconWithAnAlarm() {
        state.durationType = BuddyBeaconState.DurationType.INTERVAL
        state.intervalMinutes = 120
        val before = System.currentTimeMillis()
        val controller = start()

        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The alarm is set during start, so its time lies between 120 minutes after the moment
        // before start and 120 minutes after now.
        assertTrue(alarm.triggerAtTime >= before + TimeUnit.MINUTES.toMillis(120))
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(120))

        // Delivering the alarm's own intent acts as the alarm firing, and afterwards no alarm
        // remains.
        controller.withIntent(shadowOf(alarm.operation).savedIntent).startCommand(0, 2)
        assertFalse(controller.get().isRunning())
        assertNull(shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }

    @Test
    fun anIntervalSetWhileSendingWithoutTimeLimitCancelsThePendingStop() {
        state.durationType = BuddyBeaconState.DurationType.INTERVAL
        start()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        assertTrue(alarms.peekNextScheduledAlarm() != null)

        state.durationType = BuddyBeaconState.DurationType.MANUAL
        state.intervalMinutes = 240
        // The service picks up state changes on the main looper, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun manualSendingSetsNoAlarmAndLogoutStopsIt() {
        val controller = start()
        assertNull(shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.zendelix.sdk.UserDidLogout"))
        // Idling the main looper delivers the SDK's logout broadcast to the service.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(controller.get().isRunning())
        assertFalse(state.isBeaconActive)
    }

    @Test
    fun aRestartResumesOnlyABeaconThatWasSending() {
        val idle = Robolectric.buildService(BuddyBeaconService::class.java).create().get()
        // A null intent, as on a restart by the system: with the beacon inactive, the service
        // stays stopped.
        idle.onStartCommand(null, 0, 1)
        assertFalse(idle.isRunning())

        // Marking the beacon active in the state makes the same restart resume sending, foreground
        // notification included.
        state.isBeaconActive = true
        val restarted = Robolectric.buildService(BuddyBeaconService::class.java).create().get()
        restarted.onStartCommand(null, 0, 1)
        assertTrue(restarted.isRunning())
        assertEquals(29420, shadowOf(restarted).lastForegroundNotificationId)
    }
}
