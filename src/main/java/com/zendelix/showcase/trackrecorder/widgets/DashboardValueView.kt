/*
 * Shows one recording statistic in a dashboard cell. The cell itself chooses nothing: the bind
 * lambda given at construction receives the formatter, the statistics bundle and the cell's
 * textView, and writes the value.
 */
package com.zendelix.showcase.trackrecorder.widgets

import android.content.Context
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX

/** A dashboard cell whose value [bind] writes from the recording's statistics. */
class DashboardValueView(
    context: Context,
    @StringRes subtextResId: Int,
    @DrawableRes drawableResId: Int,
    private val bind: (DataFormatter, DataCollectorBundle, TextView) -> Unit
) : TextValueView(context, subtextResId, drawableResId), DataCollectorUpdatable {

    /**
     * oa and glideRequests are ignored. Whatever bind writes into textView on each call is all
     * this cell shows.
     */
    override fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, dataCollectorBundle: DataCollectorBundle) =
        bind(formatter, dataCollectorBundle, textView)
}
