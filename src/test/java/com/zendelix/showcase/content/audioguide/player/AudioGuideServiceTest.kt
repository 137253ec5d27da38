package com.zendelix.showcase.content.audioguide.player

import android.app.Application
import android.app.Notification
import android.content.Intent
import com.zendelix.showcase.resetSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioGuideServiceTest {

    private lateinit var context: Application

    @Before
    fun setUp() {
        resetSingletons()
        context = RuntimeEnvironment.getApplication()
    }

    @After
    fun tearDown() {
        AudioGuideManager.getInstance(context).stop()
    }

    private fun startService() = Robolectric.buildService(AudioGuideService::class.java,
            Intent(context, AudioGuideService::class.java).setAction("action_audio_guide_start")).create().startCommand(0, 1)

    @Test
    fun startRunsTheGuideInTheForeground() {
        val service = startService().get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(48563, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Audio guide", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Stop", notification.actions[0].title.toString())
        assertTrue(AudioGuidePreferences(context).isEnabled())
        assertNotNull(AudioGuidePlayer.getInstance(context).player)
        val binder = service.onBind(Intent(context, AudioGuideService::class.java)) as AudioGuideService.LocalBinder
        assertTrue(binder.getService().isActive)
    }

    @Test
    fun theNotificationsStopActionStopsTheGuide() {
        val controller = startService()
        val service = controller.get()
        val stop = shadowOf(shadowOf(service).lastForegroundNotification.actions[0].actionIntent).savedIntent

        controller.withIntent(stop).startCommand(0, 2)

        assertFalse(service.isActive)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(AudioGuidePreferences(context).isEnabled())
        assertNull(AudioGuidePlayer.getInstance(context).player)
    }

    @Test
    fun aRestartResumesOnlyAGuideThatWasRunning() {
        val idle = Robolectric.buildService(AudioGuideService::class.java).create().get()
        idle.onStartCommand(null, 0, 1)
        assertFalse(idle.isActive)
        assertNull(shadowOf(idle).lastForegroundNotification)

        AudioGuidePreferences(context).setEnabled(true)
        val restarted = Robolectric.buildService(AudioGuideService::class.java).create().get()
        restarted.onStartCommand(null, 0, 1)
        assertTrue(restarted.isActive)
        assertEquals(48563, shadowOf(restarted).lastForegroundNotificationId)
    }
}
