/*
 * Runs track recording as a bound Android service that owns a RouteCourseManager and a
 * TrackingCoordinator, registers several listeners on the manager and exposes both to same-process
 * clients through LocalBinder and delegating getters and methods. Manager state changes arrive in
 * onStateChanged, which updates the foreground notification, stores the state in TrackingSettings
 * and shifts the follow mode LiveData. Notification buttons send intents back to this service
 * carrying a NotificationAction extra, which onStartCommand dispatches to start, pause, stop or
 * restart. Data updates drive two alert notifications, one for a long pause and one for power save
 * mode while recording, and a logout broadcast stops recording. onCreate must run before any
 * getter, since the lateinit fields are set there.
 */
package com.zendelix.showcase.trackrecorder

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zendelix.datacollector.DataCollector
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.R
import com.zendelix.navigation.RouteCourseManager
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.WaypointIcon
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.AppLog
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.buddybeacon.BuddyBeaconController
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.buddybeacon.BuddyBeaconState
import com.zendelix.showcase.content.challenges.ChallengeNotifier
import com.zendelix.showcase.framework.Alerts
import com.zendelix.showcase.map.FollowMode
import com.zendelix.showcase.routecourse.NotificationRouteCourseHandler
import com.zendelix.showcase.routecourse.TtsRouteCourseHandler

import java.util.concurrent.TimeUnit

/**
 * Acts as a DataCollectorListener so the manager's state and data callbacks reach it; it is
 * registered in onCreate and unregistered in onDestroy.
 */
class TrackRecorderService : Service(), DataCollector.DataCollectorListener {

    private val binder = LocalBinder()

    private lateinit var trackingSettings: TrackingSettings
    private lateinit var powerManager: PowerManager
    private lateinit var routeCourseManager: RouteCourseManager
    private lateinit var trackingCoordinator: TrackingCoordinator
    private lateinit var challengesPoiChecker: ChallengeNotifier
    private lateinit var ttsRouteCourseHandler: TtsRouteCourseHandler
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var notificationManager: NotificationManagerCompat

    private lateinit var notificationRouteCourseHandler: NotificationRouteCourseHandler

    /**
     * Latch for the long-pause alert: true lets the next alert signal, onDataUpdated clears it
     * after signalling and sets it again once the pause is no longer over four hours, so the
     * signal fires once per long pause.
     */
    private var alertShown = true
    /**
     * Same latch for the power save alert: one signal for each stretch of power save mode while
     * recording is started.
     */
    private var powerSaveAlertShown = true

    /**
     * postValue delivers on the main thread later, so a value read right after a post may still be
     * the old one.
     */
    private val mutableFollowMode = MutableLiveData<FollowMode>().apply { value = FollowMode.FOLLOW }

    /**
     * Ordinals serve as PendingIntent request codes in createAction, so each action gets its own
     * PendingIntent; reordering the constants changes those codes.
     */
    enum class NotificationAction {
        START, PAUSE, STOP, RETRIGGER_START
    }

    companion object NotificationActionFactory {

        fun createAction(
            context: Context,
            @DrawableRes icon: Int,
            title: String,
            action: NotificationAction
        ): NotificationCompat.Action {
            // The enum travels as a Serializable extra that onStartCommand reads back;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code.
            return NotificationCompat.Action(icon, title, PendingIntent.getService(context, action.ordinal, Intent(context, TrackRecorderService::class.java).apply {
                putExtra("notification_action", action)
            }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }

    }

    /**
     * getService returns the service instance itself, so bound clients call its public methods
     * directly.
     */
    inner class LocalBinder : Binder() {

        fun getService() = this@TrackRecorderService

    }

    /**
     * Each getter reads through at call time, so using one before onCreate throws for the
     * uninitialized lateinit field; routeCourseAdapter builds a new adapter on every read.
     */
    val state get() = routeCourseManager.getState()
    val isActive get() = routeCourseManager.isActive()
    val routeCourseAdapter get() = RouteCourseAdapter(routeCourseManager)
    val currentSegment: Segment get() = trackingCoordinator.getSegment()
    val recordingEvents get() = trackingCoordinator.getRecordingEvents()
    val trackStatistics get() = trackingCoordinator.getTrackStatistics()
    val followMode get() = mutableFollowMode

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        notificationManager = NotificationManagerCompat.from(this)

        trackingSettings = TrackingSettings(this)
        // A stored state other than STOPPED is reset on creation; from then on onStateChanged
        // keeps the stored value in step with the manager.
        if (trackingSettings.getState() != DataCollector.State.STOPPED) {
            trackingSettings.setState(DataCollector.State.STOPPED)
        }

        // This intent has no notification_action extra, so tapping the notification body only
        // starts the service and onStartCommand does nothing. Its request code -1 is no action's
        // ordinal, so no action's PendingIntent replaces its extras.
        val contentIntent = Intent(this, TrackRecorderService::class.java)

        // One builder is kept and reused for every state; updateNotificationForState swaps its
        // text and action, and configureNotification lets callers change it.
        notificationBuilder = NotificationCompat.Builder(this, getString(R.string.notification_channel_tracking_id))
                .setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_notification_start)
                .setContentTitle(getString(R.string.notification_channel_tracking))
                .setContentIntent(PendingIntent.getService(this, -1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        val appConfig = OAApplication.getAppConfig(this)
        // A null app config counts as disabled for both auto-load flags.
        routeCourseManager = RouteCourseManager(
            this,
            appConfig?.isAutoLoadPoisEnabled() == true,
            appConfig?.isAutoLoadEventsEnabled() == true
        )
        // Assigned before registering: the manager hands a new listener its data at once.
        routeCourseManager.apply {
            initialize()
            registerListener(this@TrackRecorderService)
        }

        // Setting up the TrackingCoordinator having access to application
        trackingCoordinator = TrackingCoordinator(application, routeCourseManager)

        // The TTS handler implements both listener types, so it is registered once for each
        // interface, and onDestroy removes it twice the same way; the casts pick the overload.
        ttsRouteCourseHandler = TtsRouteCourseHandler(this).apply {
            initialize()
            routeCourseManager.registerListener(this as DataCollector.DataCollectorListener)
            routeCourseManager.registerListener(this as RouteCourseManager.Listener)
        }

        notificationRouteCourseHandler = NotificationRouteCourseHandler(applicationContext).apply {
            routeCourseManager.registerListener(this)
        }

        // ChallengeNotifier comes from getInstance rather than being constructed; onDestroy both
        // unregisters it and calls detachTracker on it.
        challengesPoiChecker = ChallengeNotifier.getInstance(applicationContext).apply {
            routeCourseManager.registerListener(this)
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.zendelix.sdk.UserDidLogout")
        // A local broadcast with the logout action reaches logoutReceiver, which stops recording;
        // it is unregistered first thing in onDestroy.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(logoutReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)

        // Every listener registered in onCreate is removed before the manager is released.
        routeCourseManager.apply {
            unregisterListener(this@TrackRecorderService)
            unregisterListener(ttsRouteCourseHandler as DataCollector.DataCollectorListener)
            unregisterListener(ttsRouteCourseHandler as RouteCourseManager.Listener)
            unregisterListener(notificationRouteCourseHandler)

            unregisterListener(challengesPoiChecker)
            challengesPoiChecker.detachTracker()

            release()
        }

        trackingCoordinator.release()
        ttsRouteCourseHandler.release()

        // The stored state is forced back to STOPPED so a recording state is not left behind after
        // the service goes away.
        if (trackingSettings.getState() != DataCollector.State.STOPPED) {
            trackingSettings.setState(DataCollector.State.STOPPED)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Only intents carrying the notification_action extra do anything; the notification body
        // intent and a null intent fall through, and an unknown value hits the empty else branch.
        intent?.let {
            if (it.hasExtra("notification_action")) {
                when (it.getSerializableExtra("notification_action")) {
                    NotificationAction.START -> startRecording()
                    NotificationAction.PAUSE -> pauseRecording()
                    NotificationAction.STOP -> stopRecording()
                    NotificationAction.RETRIGGER_START -> restartRecording()
                    else -> {
                    }
                }
            }
        }

        return Service.START_NOT_STICKY
    }

    /**
     * Helper function to change the notification. Should be used with care!
     */
    fun configureNotification(configure: (NotificationCompat.Builder) -> Unit) {
        // Changes show up the next time updateNotificationForState builds the notification, and
        // that method clears all actions first, so actions added here are lost on each STARTED or
        // PAUSED change.
        configure(notificationBuilder)
    }

    // Notification ids: 10 tracking, 11 stop tracking alert, 12 power save alert
    private fun updateNotificationForState(state: DataCollector.State) {
        // STOPPED cancels alert 11 and tracking notification 10 and leaves the foreground; STARTED
        // and PAUSED rebuild notification 10 with one button that toggles to the other state and
        // pass it to startForeground, which also refreshes it when already shown.
        when (state) {
            DataCollector.State.STOPPED -> {
                notificationManager.cancel(11)
                notificationManager.cancel(10)
                stopForeground(true)
            }

            DataCollector.State.STARTED -> {
                // The builder only appends actions, so without clearing mActions every state
                // change would add one more button.
                notificationBuilder.mActions.clear()
                notificationBuilder.setContentText(resources.getString(R.string.notification_channel_tracking))
                notificationBuilder.addAction(
                        createAction(
                                this,
                                de.alpstein.alpregio.Trentino.R.drawable.ic_notification_pause,
                                resources.getString(R.string.tourplanner_pause),
                                NotificationAction.PAUSE
                        )
                )
                notificationManager.cancel(11)
                startForeground(10, notificationBuilder.build())
            }

            // Unlike STARTED, PAUSED does not cancel alert 11, so a long-pause alert stays visible
            // while paused.
            DataCollector.State.PAUSED -> {
                notificationBuilder.mActions.clear()
                notificationBuilder.setContentText(resources.getString(R.string.tourplanner_paused))
                notificationBuilder.addAction(
                        createAction(
                                this,
                                de.alpstein.alpregio.Trentino.R.drawable.ic_notification_start,
                                resources.getString(R.string.tourplanner_start),
                                NotificationAction.START
                        )
                )
                startForeground(10, notificationBuilder.build())
            }
        }
    }

    fun clearTrack() {
        trackingCoordinator.clear()
    }

    fun startFromTemplate(
        templateMode: TrackingCoordinator.TemplateMode,
        templateId: String,
        push: Boolean
    ) {
        trackingCoordinator.startFromTemplate(templateMode, templateId, push)
    }

    fun getTrackingStatus(
        ooiId: String? = null,
        isTransportationTemplate: Boolean = false
    ): LiveData<TrackingCoordinator.TrackingStatus> {
        return trackingCoordinator.getTrackingStatus(ooiId, isTransportationTemplate)
    }

    fun addImage(
        image: Image
    ): Boolean = trackingCoordinator.addImage(image)

    fun addWaypoint(
        id: String,
        title: String,
        icon: WaypointIcon,
        description: String?
    ) {
        trackingCoordinator.addWaypoint(id, title, icon, description)
    }

    fun removeWaypoint(id: String) {
        trackingCoordinator.removeWaypoint(id)
    }

    fun startRecording() {
        routeCourseManager.start()
        // The beacon check runs after the manager starts; pause and stop turn the beacon off
        // before the manager changes state.
        startBuddyBeacon()
    }

    fun pauseRecording() {
        stopBuddyBeacon()
        routeCourseManager.pause()
    }

    fun stopRecording() {
        stopBuddyBeacon()
        routeCourseManager.stop()
    }

    fun restartRecording() {
        // Does nothing when stopped. From STARTED it pauses first, so the beacon is stopped and
        // then rechecked on start; from PAUSED it starts directly.
        if (routeCourseManager.getState() == DataCollector.State.STOPPED) {
            return
        }
        else if (routeCourseManager.getState() == DataCollector.State.STARTED) {
            pauseRecording()
        }
        startRecording()
    }

    /**
     * These overloads only pass listeners to the manager; callers must remove their own listeners,
     * since onDestroy unregisters just the ones this service added.
     */
    fun addListener(listener: DataCollector.DataCollectorListener) {
        routeCourseManager.registerListener(listener)
    }

    fun removeListener(listener: DataCollector.DataCollectorListener) {
        routeCourseManager.unregisterListener(listener)
    }

    fun addListener(listener: RouteCourseManager.Listener) {
        routeCourseManager.registerListener(listener)
    }

    fun removeListener(listener: RouteCourseManager.Listener) {
        routeCourseManager.unregisterListener(listener)
    }

    override fun onLocationsUpdated(locations: List<Location>) {
    }

    override fun onStateChanged(previous: DataCollector.State, current: DataCollector.State) {
        // The notification is updated before the state is stored.
        updateNotificationForState(current)
        trackingSettings.setState(current)

        // STARTED turns FOLLOW_WITH_BEARING into FOLLOW_WITH_HEADING, and STOPPED or PAUSED turn
        // heading back into bearing; plain FOLLOW is left as it is.
        when (current) {
            DataCollector.State.STOPPED -> {
                if (mutableFollowMode.value == FollowMode.FOLLOW_WITH_HEADING) {
                    mutableFollowMode.postValue(FollowMode.FOLLOW_WITH_BEARING)
                }
            }

            DataCollector.State.STARTED -> {
                if (mutableFollowMode.value == FollowMode.FOLLOW_WITH_BEARING) {
                    mutableFollowMode.postValue(FollowMode.FOLLOW_WITH_HEADING)
                }
            }

            DataCollector.State.PAUSED -> {
                if (mutableFollowMode.value == FollowMode.FOLLOW_WITH_HEADING) {
                    mutableFollowMode.postValue(FollowMode.FOLLOW_WITH_BEARING)
                }
            }
        }
    }

    override fun onDataUpdated(data: DataCollectorBundle) {
        // A pause longer than four hours, 14,400,000 ms, re-posts alert 11 on every data update;
        // setOnlyAlertOnce keeps the repeats quiet, and alertShown limits Alerts.signalAlert to
        // the first one. Example: updates at 4h01 and 4h02 both notify, but only the first
        // signals.
        if (data.pausedSinceMilliseconds > TimeUnit.HOURS.toMillis(4)) {

            val stopTrackingIntent = PendingIntent.getActivity(
                    this@TrackRecorderService,
                    1100,
                    Intent(this@TrackRecorderService, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val stopTrackingBuilder = NotificationCompat.Builder(this@TrackRecorderService, getString(R.string.notification_channel_alerts_id))
                    .setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_notification_pause)
                    .setContentTitle(resources.getString(R.string.alert_stop_tracking_title))
                    .setContentText(resources.getString(R.string.alert_stop_tracking_text))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(resources.getString(R.string.alert_stop_tracking_text)))
                    .setContentIntent(stopTrackingIntent)
                    .setOnlyAlertOnce(true)

            if (alertShown) {
                Alerts.signalAlert(applicationContext)
            }
            alertShown = false

            notificationManager.notify(
                    11,
                    stopTrackingBuilder.build()
            )
        } else {
            alertShown = true
        }

        // If the device is in power save mode while tracking is started, show a notification about it.
        if (state == DataCollector.State.STARTED) {
            if (powerManager.isPowerSaveMode) {

                val powerSaveAlertIntent = PendingIntent.getActivity(
                        this@TrackRecorderService,
                        1101,
                        IntentFactory.createPowerSavingIntent(this@TrackRecorderService),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val powerSaveAlertBuilder = NotificationCompat.Builder(this@TrackRecorderService, getString(R.string.notification_channel_alerts_id))
                        .setSmallIcon(de.alpstein.alpregio.Trentino.R.drawable.ic_notification_attention)
                        .setContentTitle(resources.getString(R.string.alert_power_saving_head))
                        .setContentText(resources.getString(R.string.alert_power_saving_text))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(resources.getString(R.string.alert_power_saving_text)))
                        .setContentIntent(powerSaveAlertIntent)
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setOngoing(true)

                // Posted on every update while the condition holds; setOnlyAlertOnce and the
                // powerSaveAlertShown latch keep the repeats from sounding or signalling again.
                notificationManager.notify(
                        12,
                        powerSaveAlertBuilder.build()
                )

                if (powerSaveAlertShown) {
                    Alerts.signalAlert(applicationContext)
                }
                powerSaveAlertShown = false
                // Returning skips the cancel below, so alert 12 stays up while recording is
                // started and power save is on; in any other case it is removed and the latch
                // re-armed.
                return
            }
        }

        notificationManager.cancel(12)
        powerSaveAlertShown = true
    }

    override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {
        // Low speed sets plain FOLLOW and anything else sets heading follow, whatever the current
        // mode or recording state.
        mutableFollowMode.postValue(if (isLowSpeed) FollowMode.FOLLOW else FollowMode.FOLLOW_WITH_HEADING)
    }

    override fun onGPSSignalStateChanged(
            gpsSignalMissing: Boolean,
            gpsEnabled: Boolean
    ) {
    }

    /**
     * Any broadcast with the logout action stops recording, which also stops the beacon.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            stopRecording()
        }
    }

    /**
     * A new BuddyBeaconState and BeaconStateListener are made on every start; the listener, when
     * invoked with true, decides whether the beacon service is started.
     */
    private fun startBuddyBeacon() {
        // Start the BuddyBeacon along with the track recording
        BuddyBeaconController.checkAvailability(
                this@TrackRecorderService.getApplication(),
                BeaconStateListener(
                        BuddyBeaconState(this@TrackRecorderService),
                        this@TrackRecorderService
                )
        )
    }

    private fun stopBuddyBeacon() {
        val state = BuddyBeaconState(this)
        // Sends the stop action only when the beacon is enabled and active; unlike the start path,
        // no resource flag is checked.
        if (state.isEnabled() && state.isBeaconActive()) {
            AppLog.log("service stopped along with track recording")
            val buddyServiceIntent = Intent(this, BuddyBeaconService::class.java)
            buddyServiceIntent.action = "action_beacon_stop"
            ContextCompat.startForegroundService(this, buddyServiceIntent)
        }
    }

    fun finishTrack() {
        trackingCoordinator.finish()
    }
}
