package com.zendelix.showcase.content.audioguide.player

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.os.Looper
import com.google.android.exoplayer2.Player
import com.zendelix.showcase.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioGuidePlayerTest {

    private lateinit var context: Application

    @Before
    fun setUp() {
        resetSingletons()
        context = RuntimeEnvironment.getApplication()
    }

    private fun location(latitude: Double, longitude: Double) = Location("network").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun playsTheStopsThatAPositionReaches() {
        val manager = AudioGuideManager.getInstance(context)
        val url = File("stubs/data/audio/guide.ogg").toURI().toString()
        manager.stops = listOf(AudioGuideManager.Stop("Cathedral", url, 46.0670, 11.1215, 100f),
                AudioGuideManager.Stop("Castle", url, 46.0720, 11.1270, 100f))
        manager.start()
        val audioGuidePlayer = AudioGuidePlayer.getInstance(context)
        val player = audioGuidePlayer.player!!

        manager.onChanged(location(46.0671, 11.1216))
        idleUntil { player.playbackState != Player.STATE_BUFFERING && player.playbackState != Player.STATE_IDLE }

        assertEquals(1, player.currentTimeline.windowCount)
        assertTrue(player.playWhenReady)
        val notifications = context.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(notifications).getNotification(48563)
        assertEquals("Cathedral", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val stop = notification.actions.last()
        assertEquals("Stop", stop.title.toString())
        val stopIntent = shadowOf(stop.actionIntent).savedIntent
        assertEquals(AudioGuideService::class.java.name, stopIntent.component!!.className)
        assertEquals("action_audio_guide_stop", stopIntent.action)

        audioGuidePlayer.pause()
        assertFalse(player.playWhenReady)
        audioGuidePlayer.play()
        assertTrue(player.playWhenReady)

        manager.onChanged(location(46.0721, 11.1271))
        manager.onChanged(location(46.0671, 11.1216))
        idleUntil { player.currentTimeline.windowCount == 2 }
        assertEquals(2, player.currentTimeline.windowCount)
        assertEquals("Castle", manager.getMediaTitleForNotification(1))

        manager.stop()
        assertNull(audioGuidePlayer.player)
    }
}
