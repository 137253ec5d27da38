/*
 * A text value cell whose text comes from the lambda given at construction. Each update hands that
 * lambda the formatter, the route course and the cell's text view, so one class serves several
 * different route values.
 */
package com.zendelix.showcase.navigation.widgets

import android.content.Context
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zendelix.format.DataFormatter
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.showcase.trackrecorder.widgets.TextValueView

/** A dashboard cell whose value [bind] writes from the route being followed. */
class RemainingValueView(
    context: Context,
    @StringRes subtextResId: Int,
    @DrawableRes drawableResId: Int,
    private val bind: (DataFormatter, RouteCourse, TextView) -> Unit
) : TextValueView(context, subtextResId, drawableResId), RouteCourseUpdatable {

    /**
     * oa and glideRequests are ignored; only the lambda decides what is shown.
     */
    override fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, routeCourse: RouteCourse) =
        bind(formatter, routeCourse, textView)
}
