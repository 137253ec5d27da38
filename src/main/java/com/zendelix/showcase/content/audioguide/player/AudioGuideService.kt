/*
 * Foreground service that starts or stops the audio guide on the start and stop intent actions,
 * and hands the manager's listener methods to clients bound in the same process. Starting runs the
 * manager, lets it observe AudioGuideStatus for the service's lifecycle, posts the foreground
 * notification and stores the enabled flag; stopping undoes each of these and ends the service.
 * START_STICKY and the stored flag together let a system restart with a null intent resume the
 * guide. The lateinit fields are set in onCreate, so no other member works before it.
 */
package com.zendelix.showcase.content.audioguide.player

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import com.zendelix.location.AudioGuideStatus
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.AppLog
import com.zendelix.showcase.IntentFactory

class AudioGuideService : LifecycleService() {

    private lateinit var oa: OAX
    private lateinit var audioGuideSettings: AudioGuidePreferences
    private lateinit var audioGuideManager: AudioGuideManager

    private val binder = LocalBinder()

    inner class LocalBinder : Binder() {
        fun getService() = this@AudioGuideService
    }

    val isActive
        get() = audioGuideManager.isActive()

    /**
     * The super call lets LifecycleService dispatch its lifecycle events before the binder is
     * returned.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        oa = OAX(application)
        audioGuideSettings = AudioGuidePreferences(this)
        audioGuideManager = AudioGuideManager.getInstance(this)
    }

    /**
     * Clearing the flag on a normal destroy keeps a later null-intent start from resuming the
     * guide.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (audioGuideSettings.isEnabled()) {
            audioGuideSettings.setEnabled(false)
        }

        oa.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        when (intent?.action) {
            "action_audio_guide_start" -> {
                startAudioGuide()
            }
            "action_audio_guide_stop" -> {
                stopAudioGuide()
            }
            else -> {
                // A null action resumes only if the guide was enabled; unknown non-null actions
                // are ignored.
                if (intent?.action == null && audioGuideSettings.isEnabled()) {
                    AppLog.debug("service re-started by android")
                    startAudioGuide()
                }
            }
        }

        return START_STICKY
    }

    private fun startAudioGuide() {
        audioGuideManager.start()

        // Uses the service as lifecycle owner, so observation also ends when the service is
        // destroyed.
        AudioGuideStatus.getInstance(this)
                .observe(this, audioGuideManager)

        // 48563 is the id of the audio guide notification
        startForeground(48563, createNotification())

        if (!audioGuideSettings.isEnabled()) {
            audioGuideSettings.setEnabled(true)
        }
    }

    /**
     * Reverses startAudioGuide: stops the manager, drops the observers, removes the notification,
     * leaves the foreground and stops the service.
     */
    private fun stopAudioGuide() {
        audioGuideManager.stop()

        AudioGuideStatus.getInstance(this).removeObservers(this)

        NotificationManagerCompat.from(this).cancel(48563)

        stopForeground(true)
        stopSelf()

        if (audioGuideSettings.isEnabled()) {
            audioGuideSettings.setEnabled(false)
        }
    }

    fun addListener(listener: AudioGuideManager.Listener) = audioGuideManager.addListener(listener)

    fun removeListener(listener: AudioGuideManager.Listener) = audioGuideManager.removeListener(listener)

    private fun createNotification(): Notification {
        val status = getString(R.string.audio_guide_status_enabled)

        // Tapping the notification opens the search menu item.
        val tapIntent = PendingIntent.getActivity(this, 0,
                IntentFactory.showMenuItem(this, "search"),
                PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = NotificationCompat.Builder(this, getString(R.string.notification_channel_audioguide_id))
                .setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_headphones_black_16dp)
                .setContentTitle(getString(R.string.audio_guide))
                .setContentIntent(tapIntent)
                .setContentText(status)

        val stopText = getText(R.string.stop)
        // Matches the intent built in createStopAction, so both stop buttons share one
        // PendingIntent (request code 0, extras updated).
        val stopIntent = Intent(this, AudioGuideService::class.java).apply {
            action = "action_audio_guide_stop"
        }
        builder.addAction(de.alpstein.alpregio.Trentino.R.drawable.ic_notification_stop, stopText,
                PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        return builder.build()
    }

    companion object {
        /**
         * Used by AudioGuidePlayer's notification to add the same stop button.
         */
        fun createStopAction(context: Context, icon: Int, title: String): NotificationCompat.Action {
            val intent = Intent(context, AudioGuideService::class.java).apply {
                action = "action_audio_guide_stop"
            }
            val pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationCompat.Action(icon, title, pendingIntent)
        }
    }
}
