/*
 * Runs the buddy beacon as a sticky foreground service. Start and stop requests arrive as intent
 * actions in onStartCommand, and a null intent after a system restart resumes the beacon only if
 * the saved active flag is still set. While the beacon runs, the service keeps that flag saved and
 * keeps a notification showing the last sent time, which the manager's listener callback
 * refreshes. It can also set an exact alarm that sends the stop action once the configured sending
 * duration has passed. A preference listener re-schedules or cancels that alarm when the duration
 * changes, and an app-local logout broadcast stops the beacon. onCreate sets up the settings,
 * manager and registrations that every other method relies on, and onDestroy undoes them.
 */
package com.zendelix.showcase.buddybeacon

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zendelix.location.AudioGuideStatus
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.AppLog
import com.zendelix.showcase.IntentFactory
import com.zendelix.text.LocalizedText

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class BuddyBeaconService : LifecycleService(), BuddyBeaconManager.Listener {

    companion object {
        /**
         * startForeground, updateNotification and stopBeacon all use this one id, so they all
         * address the same notification.
         */
        private const val NOTIFICATION_ID_BUDDYBEACON = 29420
        /**
         * onStartCommand dispatches on these actions. The stop action is also sent by the
         * notification's stop button and by the stop alarm.
         */
        private const val ACTION_BEACON_STOP = "action_beacon_stop"
        private const val ACTION_BEACON_START = "action_beacon_start"

        // Re-schedules the automatic stop when the sending duration changes
        private fun onPreferenceChanged(service: BuddyBeaconService, preferences: SharedPreferences, key: String?) {
            // On newer Android versions the listener receives a null key when the preferences are
            // cleared, and nothing is re-scheduled then.
            if (key == null) {
                return
            }
            when (key) {
                "buddybeacon_pref_sending_duration_until_interval" -> {
                    // The value is read from the service's own settings object, not from the
                    // preferences argument.
                    val duration = service.buddyBeaconSettings.getSendingDuration()
                    // A duration of zero or less cancels any pending stop. A positive one replaces
                    // any earlier alarm, because the PendingIntent matches.
                    if (duration > 0) {
                        service.scheduleStop(duration)
                    } else {
                        service.cancelStopAlarm()
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private lateinit var oa: OAX

    private lateinit var buddyBeaconSettings: BuddyBeaconState

    /**
     * Returned to every binding client, which calls getService to reach this instance.
     */
    private val binder = LocalBinder()

    private lateinit var buddyBeaconManager: BuddyBeaconManager

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, and unregistering
     * needs this same instance.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        onPreferenceChanged(this, sharedPreferences, key)
    }

    /**
     * Holds the pending automatic-stop intent. It is null when this instance has no stop
     * scheduled, which makes cancelStopAlarm a no-op.
     */
    private var alarmIntent: PendingIntent? = null

    /**
     * Logout stops the beacon exactly as the stop action does, including stopSelf.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.log("service stopped user logged out")
            stopBeacon()
        }
    }

    /**
     * Works only after onCreate, because the manager is lateinit.
     */
    fun isRunning(): Boolean {
        return buddyBeaconManager.isRunning()
    }

    /**
     * super is called so LifecycleService can advance its lifecycle, but its result is replaced by
     * the local binder.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        oa = OAX(application)
        BuddyBeaconState.registerOnSharedPreferenceChangeListener(this, preferenceListener)
        buddyBeaconSettings = BuddyBeaconState(this)
        buddyBeaconManager = BuddyBeaconManager.getInstance(this)
        buddyBeaconManager.addListener(this)

        // Logout is received through the app-local broadcast manager, not through system
        // broadcasts.
        LocalBroadcastManager.getInstance(applicationContext).apply {
            registerReceiver(logoutReceiver, IntentFilter("com.zendelix.sdk.UserDidLogout"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        buddyBeaconManager.removeListener(this)

        // Clearing the flag here means a later null-intent restart will not resume the beacon. The
        // flag survives only when the process dies without reaching onDestroy.
        if (buddyBeaconSettings.isBeaconActive()) {
            buddyBeaconSettings.setBeaconActive(false)
        }
        buddyBeaconSettings.setLastSentTime(0L)
        BuddyBeaconState.unregisterOnSharedPreferenceChangeListener(this, preferenceListener)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
        oa.cancel()
    }

    /**
     * START_STICKY makes the system restart the service after killing it, and the restart delivers
     * a null intent. Unknown actions do nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            ACTION_BEACON_STOP -> {
                stopBeacon()
            }
            ACTION_BEACON_START -> {
                startBeacon()
            }
            null -> {
                // null intent here means the service was re-started by the android systems
                if (buddyBeaconSettings.isBeaconActive()) {
                    AppLog.log("service re-started by android")
                    startBeacon()
                }
            }
        }
        return START_STICKY
    }

    private fun startBeacon() {
        // The duration is in minutes. Zero or less means the beacon runs with no automatic stop.
        val untilInterval = buddyBeaconSettings.getSendingDuration()
        if (untilInterval > 0) {
            scheduleStop(untilInterval)
        }
        buddyBeaconManager.start()
        // The manager observes the audio guide status for as long as this service's lifecycle
        // lasts. stopBeacon removes the observer.
        AudioGuideStatus.getInstance(this).observe(this, buddyBeaconManager)
        // Starts with a last sent time of 0, so the notification first shows the not-sent message.
        startForeground(NOTIFICATION_ID_BUDDYBEACON, buildNotification(0L))

        // A null-intent restart reads this saved flag to decide whether to resume.
        if (!buddyBeaconSettings.isBeaconActive()) {
            buddyBeaconSettings.setBeaconActive(true)
        }
    }

    /**
     * Stops the manager, drops observers, cancels any stop alarm, removes the notification and
     * leaves the foreground before ending the service.
     */
    private fun stopBeacon() {
        buddyBeaconManager.stop()
        AudioGuideStatus.getInstance(this).removeObservers(this)

        cancelStopAlarm()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(NOTIFICATION_ID_BUDDYBEACON)
        stopForeground(true)
        stopSelf()

        if (buddyBeaconSettings.isBeaconActive()) {
            buddyBeaconSettings.setBeaconActive(false)
        }
    }

    private fun buildNotification(lastSentTime: Long): Notification {
        val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(this)

        // A time of zero or less means nothing has been sent yet. Any other time is formatted with
        // the device's time format.
        val text = if (lastSentTime <= 0) {
            getString(R.string.buddybeacon_alert_message_not_sent)
        } else {
            LocalizedText.create(this, R.string.buddybeacon_alert_message_last_seen)
                .withArgument(timeFormat.format(Date(lastSentTime)))
                .build()
        }

        val builder = NotificationCompat.Builder(this,
            getString(R.string.notification_channel_buddybeacon_id))
            .setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_buddybeacon_24dp)
            .setContentTitle(getString(R.string.buddybeacon_heading))
            .setContentIntent(PendingIntent.getActivity(this, 0, IntentFactory.showMenuItem(this, "search"), PendingIntent.FLAG_UPDATE_CURRENT))
            .setContentText(text)

        // When the setting hides it, the notification has no stop button. When shown, the button
        // sends the same stop intent the alarm uses.
        if (!buddyBeaconSettings.isStopActionHidden()) {
            builder.addAction(de.alpstein.alpregio.Trentino.R.drawable.ic_notification_stop,
                getText(R.string.stop),
                PendingIntent.getService(this, 0, Intent(this, BuddyBeaconService::class.java).apply {
                    action = ACTION_BEACON_STOP
                }, PendingIntent.FLAG_UPDATE_CURRENT))
        }

        return builder.build()
    }

    /**
     * Posting under the same id replaces the foreground notification in place.
     */
    fun updateNotification(lastSentTime: Long) {
        val notification = buildNotification(lastSentTime)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID_BUDDYBEACON, notification)
    }

    /**
     * Stop time is now plus the given minutes, e.g. 120 minutes gives now + 7,200,000 ms. It uses
     * wall-clock time and wakes the device.
     */
    fun scheduleStop(minutes: Int) {
        val triggerTime = Calendar.getInstance()
        // For example, 30 minutes adds 1,800,000 ms to the current wall-clock time.
        triggerTime.timeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes.toLong())
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmIntent = PendingIntent.getService(this, 0, Intent(this, BuddyBeaconService::class.java).apply {
            action = ACTION_BEACON_STOP
        }, PendingIntent.FLAG_UPDATE_CURRENT)
        // From API 23 on, setExactAndAllowWhileIdle lets the alarm fire even in Doze. Older
        // versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime.timeInMillis, alarmIntent!!)
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime.timeInMillis, alarmIntent!!)
        }
    }

    /**
     * Cancels only an alarm that this instance scheduled and recorded in alarmIntent.
     */
    fun cancelStopAlarm() {
        if (alarmIntent == null) {
            return
        }
        val alarmManager = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent!!)
        alarmIntent = null
    }

    /**
     * Called by the manager. It saves the time, so it can be reset to 0 on destroy, and refreshes
     * the notification.
     */
    override fun onLastSentTimeChanged(time: Long) {
        buddyBeaconSettings.setLastSentTime(time)
        updateNotification(time)
    }

    /**
     * Lets in-process clients reach the running service after binding.
     */
    inner class LocalBinder : Binder() {
        fun getService(): BuddyBeaconService {
            return this@BuddyBeaconService
        }
    }
}
