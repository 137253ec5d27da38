/*
 * A centered, vertical cell of an image over a text. It is refreshed on each route-course update
 * with the next crossing's sign and distance. When no crossing is ahead, the sign lookup gets null
 * and the distance text is cleared.
 */
package com.zendelix.showcase.navigation.widgets

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.format.DataFormatter
import com.zendelix.navigation.NavigationUtils
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX

/** A dashboard cell with the next crossing's turn sign and its distance; empty while none is ahead. */
class CrossingView(context: Context) : LinearLayout(context), RouteCourseUpdatable {

    private val signView = ImageView(context)
    private val distanceView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(signView)
        addView(distanceView)
    }

    override fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, routeCourse: RouteCourse) {
        val crossing = routeCourse.nextCrossing
        signView.setImageResource(NavigationUtils.drawableForSign(crossing?.sign))
        // The sign is mirrored horizontally when NavigationUtils asks for it. The scale is set
        // back to 1 otherwise, so the view does not stay flipped from an earlier crossing.
        signView.scaleX = if (NavigationUtils.shouldFlipSign(crossing?.sign)) -1f else 1f
        // A null text when no crossing is ahead clears the distance shown before.
        distanceView.text = crossing?.let { formatter.formatDistance(context, it.distance) }
    }
}
