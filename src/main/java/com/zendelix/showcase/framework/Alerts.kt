package com.zendelix.showcase.framework

import android.content.Context
import android.media.RingtoneManager
import android.os.Vibrator

/** Draws the user's attention to an alert: the notification sound and a short vibration. */
object Alerts {

    @JvmStatic
    fun signalAlert(context: Context) {
        RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(VIBRATION_MILLIS)
    }

    private const val VIBRATION_MILLIS = 500L
}
