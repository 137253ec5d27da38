/*
 * Tests the audio guide end to end against the test server. `AudioGuideManager` loads two stops,
 * and each reported location that reaches a stop queues that stop's audio in the ExoPlayer held by
 * `AudioGuidePlayer`. Queuing a stop starts playback and posts a notification titled with the
 * stop's name, whose last action stops `AudioGuideService`. Pause and play only toggle
 * `playWhenReady`. Stopping the manager releases the player.
 */
package com.zendelix.showcase.content.audioguide.player

import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import com.google.android.exoplayer2.Player
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.resetSingletons
import com.zendelix.showcase.sync.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AudioGuidePlayerTest : StubServerTest() {

    @Before
    fun setUp() {
        // Clears the singletons so the manager and the player do not carry state over from an
        // earlier test.
        resetSingletons()
    }

    private fun location(latitude: Double, longitude: Double) = Location("network").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    @Test
    fun playsTheServersStopsThatAPositionReaches() {
        val manager = AudioGuideManager.getInstance(context)
        manager.start()
        // Stops arrive asynchronously from the server, so the test waits on the main thread until
        // both are loaded.
        awaitMain("the stops") { manager.stops.size == 2 }
        val audioGuidePlayer = AudioGuidePlayer.getInstance(context)
        val player = audioGuidePlayer.player!!

        // This position lies at the first stop, which should trigger a request for its audio file.
        manager.onChanged(location(46.0671, 11.1216))
        awaitMain("the audio") { server.requests().any { it.path == "/audio/guide.ogg" } }

        assertEquals(1, player.currentTimeline.windowCount)
        assertTrue(server.requests().any { it.path == "/audio/guide.ogg" })
        // The queued item points straight at the server's audio URL.
        assertEquals(server.url() + "/audio/guide.ogg", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
        val notifications = context.getSystemService(NotificationManager::class.java)
        // The notification is looked up by the guide's fixed notification id.
        val notification = shadowOf(notifications).getNotification(48563)
        assertEquals("Piazza Duomo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The Stop action is the last one, and its `PendingIntent` targets the service with the
        // stop action string.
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
        // Moving to the second stop and back to the first leaves exactly two queued items.
        // Returning to the first stop does not queue it again.
        manager.onChanged(location(46.0671, 11.1216))
        awaitMain("two stops queued") { player.currentTimeline.windowCount == 2 }
        assertEquals(2, player.currentTimeline.windowCount)
        assertEquals("Castello del Buonconsiglio", manager.getMediaTitleForNotification(1))

        // Stopping the manager also drops the player instance.
        manager.stop()
        assertNull(audioGuidePlayer.player)
    }
}
