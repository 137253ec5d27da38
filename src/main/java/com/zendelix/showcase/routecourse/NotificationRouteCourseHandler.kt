/*
 * Keeps one notification in step with the followed route. On each update it either cancels the
 * notification, when no crossing is ahead, or posts it again under the same id with the crossing's
 * sign as icon, its distance as title and its turn as text.
 */
package com.zendelix.showcase.routecourse

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zendelix.format.DataFormatter
import com.zendelix.navigation.NavigationUtils
import com.zendelix.navigation.R
import com.zendelix.navigation.RouteCourse
import com.zendelix.navigation.RouteCourseManager

/** Shows the next crossing of the followed route in a notification: its sign, distance and turn. */
class NotificationRouteCourseHandler(private val context: Context) : RouteCourseManager.Listener {

    override fun onRouteCourseUpdated(routeCourse: RouteCourse) {
        // With no crossing ahead, the notification is removed and nothing is built.
        val crossing = routeCourse.nextCrossing ?: return NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        val turn = NavigationUtils.stringResForSign(crossing.sign)
        // A 0 from the sign lookups means no resource: the icon falls back to ic_sign_up and the
        // text is left empty.
        val notification = NotificationCompat.Builder(context, context.getString(R.string.notification_channel_tracking_id))
            .setSmallIcon(NavigationUtils.drawableForSign(crossing.sign).takeIf { it != 0 } ?: R.drawable.ic_sign_up)
            .setContentTitle(NavigationUtils.formatDistance(DataFormatter.create(context), crossing.distance))
            .setContentText(if (turn != 0) context.getString(turn) else null)
            .setOnlyAlertOnce(true)
            .build()
        // The fixed id replaces the previous notification instead of adding one, and
        // setOnlyAlertOnce keeps each update from alerting again.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    private companion object {
        /**
         * The same id is used by notify and by cancel.
         */
        const val NOTIFICATION_ID = 13
    }
}
