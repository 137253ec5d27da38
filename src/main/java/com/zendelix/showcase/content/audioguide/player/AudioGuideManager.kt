package com.zendelix.showcase.content.audioguide.player

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.navigation.R
import com.zendelix.showcase.IntentFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the audio guide: while active, each position it is given queues the guide's stops that lie
 * within their radius, once each, on the AudioGuidePlayer.
 */
class AudioGuideManager private constructor(private val context: Context) : Observer<Location> {

    interface Listener {
        fun onAudioGuideStateChanged(active: Boolean)
    }

    /** One stop of the guide: its title, its audio file, and the circle in which it plays. */
    class Stop(val title: String, val url: String, val latitude: Double, val longitude: Double, val radius: Float)

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var active = false

    /** The guide's stops. */
    var stops: List<Stop> = emptyList()

    /** The stops handed to the player, in its window order. */
    private val queued = mutableListOf<Stop>()

    private val descriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun getCurrentContentTitle(player: Player): CharSequence =
                getMediaTitleForNotification(player.currentMediaItemIndex) ?: context.getString(R.string.audio_guide)

        override fun createCurrentContentIntent(player: Player): PendingIntent =
                PendingIntent.getActivity(context, 0, IntentFactory.showMenuItem(context, "search"),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        override fun getCurrentContentText(player: Player): CharSequence? = null

        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? = null
    }

    fun isActive() = active

    fun start() {
        if (active) return
        active = true
        AudioGuidePlayer.getInstance(context).initialize(null, descriptionAdapter)
        listeners.forEach { it.onAudioGuideStateChanged(true) }
    }

    fun stop() {
        if (!active) return
        active = false
        AudioGuidePlayer.getInstance(context).release()
        queued.clear()
        listeners.forEach { it.onAudioGuideStateChanged(false) }
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onChanged(value: Location) {
        if (!active) return
        val distance = FloatArray(1)
        val due = stops.filter { stop ->
            Location.distanceBetween(value.latitude, value.longitude, stop.latitude, stop.longitude, distance)
            stop !in queued && distance[0] <= stop.radius
        }
        if (due.isEmpty()) return
        queued += due
        AudioGuidePlayer.getInstance(context).setMediaItems(due.map { MediaItem.fromUri(it.url) })
    }

    /** The title of the stop at the player's window index. */
    fun getMediaTitleForNotification(windowIndex: Int): CharSequence? = queued.getOrNull(windowIndex)?.title

    companion object : SingletonHolder<AudioGuideManager, Context>({ context: Context -> AudioGuideManager(context.applicationContext) })
}
