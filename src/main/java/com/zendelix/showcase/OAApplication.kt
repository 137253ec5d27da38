/*
 * Sets up the process once at start: logging, the map library without an access token, the app's
 * notification channels and the purchase settings. Its companion gives any caller the app config
 * and the SDK configuration, each built on the application context, and null for a null context.
 */
package com.zendelix.showcase

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.mapbox.mapboxsdk.Mapbox
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA
import com.zendelix.showcase.purchase.PurchaseSettings

class OAApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppLog.init(this)
        // The maps come from the project's own map server: no Mapbox access token.
        Mapbox.getInstance(this, null)
        // Notification channels exist only from API 26; older systems post without them, so
        // nothing is created there.
        if (Build.VERSION.SDK_INT >= 26) {
            // Android keeps a channel's importance once the channel exists, so a changed
            // importance here does not reach installs that already created it.
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.notification_channel_audioguide_id), getString(R.string.audio_guide), NotificationManager.IMPORTANCE_LOW))
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.notification_channel_tracking_id), getString(R.string.notification_channel_tracking), NotificationManager.IMPORTANCE_LOW))
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.notification_channel_alerts_id), getString(R.string.notification_channel_alerts), NotificationManager.IMPORTANCE_HIGH))
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.notification_channel_other_id), getString(R.string.notification_channel_other), NotificationManager.IMPORTANCE_DEFAULT))
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.notification_channel_buddybeacon_id), getString(R.string.buddybeacon_heading), NotificationManager.IMPORTANCE_LOW))
        }
        // Runs last, after the notification channels exist.
        PurchaseSettings.syncPurchaseSettings(this)
    }

    companion object {
        /**
         * JvmStatic so Java callers reach it as OAApplication.getAppConfig without the Companion.
         */
        @JvmStatic
        fun getAppConfig(context: Context?): AppConfig? = context?.let { AppConfig(it.applicationContext) }

        /** The SDK's configuration: the one in use, else the one the app's settings give. */
        @JvmStatic
        fun getConfiguration(context: Context?): Configuration? =
            context?.let { OA.getSharedConfiguration() ?: Configuration(it.applicationContext) }
    }
}
