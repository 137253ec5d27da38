/*
 * Wraps one ExoPlayer instance, its media session, session connector, notification manager and a
 * concatenating media source in a single object built from the application context. initialize has
 * to run before play, pause or the media item methods, which do nothing while the nullable fields
 * are empty. It creates the player and session only when none exist, and release clears every
 * field so that the next initialize builds fresh ones. Media items are mapped to sources and
 * appended to the shared concatenating source, which the player plays as one queue of windows. The
 * session's queue navigator asks the audio guide manager for a title per window index, and the
 * notification's stop button sends an intent to AudioGuideService.
 */
package com.zendelix.showcase.content.audioguide.player

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.OAApplication

class AudioGuidePlayer private constructor(
        val context: Context
) {

    var audioAttributes: AudioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
        private set

    private val dataSourceFactory: DefaultDataSourceFactory
        get() = dataSourceLazy.value

    /**
     * Built on first access, which is the first call that maps media items, using the user agent
     * string from OAX.
     */
    private val dataSourceLazy = lazy { DefaultDataSourceFactory(context, OAX.Companion.userAgent(context)) }

    val player: SimpleExoPlayer?
        get() = _player

    private var _player: SimpleExoPlayer? = null
    private var mediaSession: MediaSessionCompat? = null
    private var mediaSessionConnector: MediaSessionConnector? = null
    private var concatenatingSource: ConcatenatingMediaSource? = null
    private var notificationManager: PlayerNotificationManager? = null

    /**
     * The factory passes the application context, so an activity handed to getInstance is not kept
     * alive by this object.
     */
    companion object : SingletonHolder<AudioGuidePlayer, Context>({ context: Context -> AudioGuidePlayer(context.applicationContext) })

    fun initialize(eventListener: Player.Listener?, notificationListener: PlayerNotificationManager.MediaDescriptionAdapter?) {
        val audioGuideManager = AudioGuideManager.getInstance(context)
        // Captured before the player is created, so the event logger below is added once per new
        // player rather than on every initialize call.
        val newPlayer = _player == null

        if (_player == null) {
            val localPlayer = SimpleExoPlayer.Builder(context).build()
            localPlayer.setAudioAttributes(audioAttributes, true)
            localPlayer.setHandleAudioBecomingNoisy(true)

            // The listener is attached only when a player is created; a listener passed to a later
            // call while a player exists is ignored.
            if (eventListener != null) {
                localPlayer.addListener(eventListener)
            }

            _player = localPlayer

            if (mediaSession == null) {
                mediaSession = MediaSessionCompat(context, context.packageName)

                mediaSession?.let {
                    if (mediaSessionConnector == null) {
                        mediaSessionConnector = MediaSessionConnector(it).apply {
                            setPlayer(localPlayer)
                            // The navigator describes each timeline window by index, so the
                            // manager's indices must follow the order in which sources were
                            // appended.
                            setQueueNavigator(object : TimelineQueueNavigator(it) {
                                override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
                                    return MediaDescriptionCompat.Builder()
                                            .setTitle(audioGuideManager.getMediaTitleForNotification(windowIndex))
                                            .build()
                                }
                            })
                            // Activating the session lets media buttons and external controllers
                            // reach the player.
                            it.isActive = true
                        }
                    }
                }
            }

            if (concatenatingSource == null) {
                concatenatingSource = ConcatenatingMediaSource()
            }
        }

        // The adapter is used only the first time a manager is built; if earlier calls passed
        // null, the notification appears on the first call that supplies one.
        notificationListener?.let { initNotificationManager(it) }

        // log player events when enabled in the app configuration, once per player
        if (newPlayer && (OAApplication.getConfiguration(context))?.isDebugLoggingEnabled() == true) {
            _player?.addAnalyticsListener(EventLogger())
        }
    }

    private fun initNotificationManager(notificationListener: PlayerNotificationManager.MediaDescriptionAdapter) {
        if (notificationManager == null) {
            // Uses the same notification id, 48563, that AudioGuideService passes to
            // startForeground.
            val newNotificationManager = PlayerNotificationManager.Builder(
                    context,
                    48563,
                    context.getString(R.string.notification_channel_audioguide_id),
                    notificationListener)
                    .setCustomActionReceiver(PlayerNotificationListener())
                    .build()

            newNotificationManager.setUseFastForwardAction(false)
            newNotificationManager.setUseRewindAction(false)
            newNotificationManager.setPlayer(_player)
            newNotificationManager.setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_headphones_black_16dp)

            notificationManager = newNotificationManager

            // Links the notification to the session so system media controls show this session.
            if (mediaSession != null && notificationManager != null) {
                notificationManager!!.setMediaSessionToken(mediaSession!!.sessionToken)
            }
        }
    }

    /**
     * Deactivates the session and detaches the notification from the player before the player is
     * released, then empties the queue; every field ends up null.
     */
    fun release() {
        mediaSession?.let {
            it.isActive = false
            it.release()
        }

        mediaSession = null
        mediaSessionConnector = null

        notificationManager?.let {
            it.setPlayer(null)
        }

        notificationManager = null

        _player?.let {
            it.release()
        }

        _player = null

        concatenatingSource?.let {
            it.clear()
        }

        concatenatingSource = null
    }

    fun pause() {
        _player?.playWhenReady = false
    }

    fun play() {
        _player?.playWhenReady = true
    }

    /**
     * Appends to the existing queue without clearing it: two calls with 2 and then 3 items leave 5
     * windows. Each call then sets the source, turns on playWhenReady and prepares, so playback
     * starts.
     */
    fun setMediaItems(mediaItems: List<MediaItem>) {
        concatenatingSource?.addMediaSources(MediaItemMapper.toMediaSources(mediaItems, dataSourceFactory))

        if (concatenatingSource != null) {
            _player?.setMediaSource(concatenatingSource!!)
            _player?.playWhenReady = true
            _player?.prepare()
        }
    }

    /**
     * Only appends, with no prepare or play; the seek happens only when playback has already
     * ended.
     */
    fun setMediaItemsAndSeek(windowIndex: Int, mediaItems: List<MediaItem>) {
        val seekRunnable = Runnable {
            try {
                // C.TIME_UNSET seeks to the default start of that window; any error, such as an
                // index outside the timeline, is printed and ignored.
                _player?.seekTo(windowIndex, C.TIME_UNSET)
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (_player?.playbackState == Player.STATE_ENDED) {
            // The runnable runs after the new sources have been added, so windowIndex can point at
            // one of them.
            concatenatingSource?.addMediaSources(MediaItemMapper.toMediaSources(mediaItems, dataSourceFactory), Handler(), seekRunnable)
        }
        else {
            concatenatingSource?.addMediaSources(MediaItemMapper.toMediaSources(mediaItems, dataSourceFactory))
        }
    }

    /**
     * Adds a stop button to the player notification; its PendingIntent starts AudioGuideService
     * with the stop action.
     */
    private inner class PlayerNotificationListener : PlayerNotificationManager.CustomActionReceiver {

        override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> {
            val stopAction = AudioGuideService.createStopAction(context, de.alpstein.alpregio.Trentino.R.drawable.ic_notification_stop, context.getString(R.string.stop))
            return hashMapOf<String, NotificationCompat.Action>().apply {
                this["action_audio_guide_stop"] = stopAction
            }
        }

        /**
         * Must return the same key that createCustomActions used, or the button is not shown.
         */
        override fun getCustomActions(player: Player): List<String> {
            return arrayListOf(
                    "action_audio_guide_stop"
            )
        }

        override fun onCustomAction(player: Player, action: String, intent: Intent) {
        }

    }
}
