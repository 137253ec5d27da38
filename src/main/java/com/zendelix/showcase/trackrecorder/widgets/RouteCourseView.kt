/*
 * Shows up to four value widgets in a two-by-two grid and passes route and recording updates on to
 * them. Building the view inflates the container and fills cells by position from the optional
 * type list. setCell and setCells replace a cell's content later. Every cell change reruns
 * updateVisibility, which hides empty cells and recomputes dividers and weights. Each updateCourse
 * overload walks the children of every cell and hands its data only to children that implement the
 * matching interface.
 */
package com.zendelix.showcase.trackrecorder.widgets

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.zendelix.format.DataFormatter
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.views.ViewUtils
import com.zendelix.showcase.navigation.widgets.CrossingView
import com.zendelix.showcase.navigation.widgets.RemainingValueView
import com.zendelix.showcase.navigation.widgets.RouteCourseUpdatable

import de.alpstein.alpregio.Trentino.R

class RouteCourseView(context: Context, views: List<ViewType>?) : LinearLayout(context), RouteCourseUpdatable, DataCollectorUpdatable {

    private lateinit var startCellLayout: LinearLayout
    private lateinit var endCellLayout: LinearLayout
    /**
     * Holds exactly four cells, in the index order used by setCell: 0 and 1 form the start pair, 2
     * and 3 the end pair.
     */
    private lateinit var cells: Array<FrameLayout>
    private lateinit var dividerVertical: View
    private lateinit var dividerHorizontalStart: View
    private lateinit var dividerHorizontalEnd: View

    init {
        initViews(context, views)
    }

    /**
     * Runs once from init. List entries past the fourth are ignored, and a null list leaves every
     * cell empty. Positions are kept, so a list with three entries fills cells 0 to 2 and leaves
     * cell 3 alone.
     */
    fun initViews(context: Context, views: List<ViewType>?) {
        inflate(context, R.layout.view_route_course_view_container, this)
        setBackgroundColor(ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_white))
        orientation = HORIZONTAL
        weightSum = 2f

        startCellLayout = findViewById(R.id.start_cell_layout)
        endCellLayout = findViewById(R.id.end_cell_layout)
        cells = arrayOf(
            findViewById(R.id.cell_one),
            findViewById(R.id.cell_two),
            findViewById(R.id.cell_three),
            findViewById(R.id.cell_four)
        )

        dividerVertical = findViewById(R.id.divider_vertical)
        dividerHorizontalStart = findViewById(R.id.divider_horizontal_start)
        dividerHorizontalEnd = findViewById(R.id.divider_horizontal_end)

        views?.let {
            for (index in cells.indices) {
                it.getOrNull(index)?.let { setCell(index, it) }
            }
        }
    }

    /**
     * A cell whose child does not implement RouteCourseUpdatable ignores the route data, so the
     * same route course can reach zero to four cells.
     */
    override fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, routeCourse: RouteCourse) {
        cells.forEach {
            ViewUtils.getChildren(it).forEach { view ->
                if (view is RouteCourseUpdatable) {
                    view.updateCourse(oa, glideRequests, formatter, routeCourse)
                }
            }
        }
    }

    /**
     * This overload works like the route version, but it selects children by
     * DataCollectorUpdatable. The cell type decides which overload reaches a cell's content.
     */
    override fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, dataCollectorBundle: DataCollectorBundle) {
        cells.forEach {
            ViewUtils.getChildren(it).forEach { view ->
                if (view is DataCollectorUpdatable) {
                    view.updateCourse(oa, glideRequests, formatter, dataCollectorBundle)
                }
            }
        }
    }

    /**
     * Cells are set one by one, and each call runs its own layout pass. A fifth entry throws only
     * after the first four cells have been replaced.
     */
    fun setCells(cells: List<ViewType>) {
        cells.forEachIndexed { index, type -> setCell(index, type) }
    }

    /**
     * The view is created before the index is checked, so a bad index still builds a view before
     * it throws. Any earlier content of the cell is removed first.
     */
    fun setCell(index: Int, viewType: ViewType) {
        val view = viewType.createView(context)
        cells.getOrNull(index)?.let { cell ->
            cell.removeAllViews()
            cell.addView(view, FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER))
        } ?: throw IllegalArgumentException("Cell index must be in [0,3]")
        updateVisibility()
    }

    // Hides empty cells and adapts dividers and weights to the cells that remain visible.
    private fun updateVisibility() {
        // A cell counts as filled when it has a child, and setCell gives each cell at most one
        // child.
        cells.forEach { it.visibility = if (it.childCount != 0) View.VISIBLE else View.GONE }
        val startLeft = cells.getOrNull(0)?.visibility == View.VISIBLE
        val startRight = cells.getOrNull(1)?.visibility == View.VISIBLE
        val endLeft = cells.getOrNull(2)?.visibility == View.VISIBLE
        val endRight = cells.getOrNull(3)?.visibility == View.VISIBLE

        dividerHorizontalStart.visibility =
            if (startLeft && startRight) View.VISIBLE else View.GONE
        dividerHorizontalEnd.visibility =
            if (endLeft && endRight) View.VISIBLE else View.GONE
        // The vertical divider only separates two halves that are both visible. Example: cells 2
        // and 3 are empty, so endLeft and endRight are false, the divider is hidden and the outer
        // weightSum drops to 1, and the start half fills the whole width.
        dividerVertical.visibility = if ((!startLeft && !startRight) || (!endLeft && !endRight)) View.GONE else View.VISIBLE

        // Example: cells 0, 1 and 2 are filled and cell 3 is empty. The start pair gets weightSum
        // 2 with its divider shown. The end pair gets 1 with its divider hidden. The outer sum
        // stays 2.
        startCellLayout.weightSum = if (startLeft && startRight) 2f else 1f
        endCellLayout.weightSum = if (endLeft && endRight) 2f else 1f
        weightSum = if ((!startLeft && !startRight) || (!endLeft && !endRight)) 1f else 2f
    }

    enum class ViewType {
        CURRENT_SPEED_VIEW,
        AVERAGE_SPEED_VIEW,
        MOVING_TIME_VIEW,
        RECORDING_TIME_VIEW,
        CURRENT_ALTITUDE_VIEW,
        CROSSING_VIEW,
        REMAINING_DISTANCE_VIEW,
        REMAINING_TIME_VIEW;

        /**
         * Each call builds a new view, so one type can fill several cells with independent
         * instances. The DashboardValueView lambdas read a DataCollectorBundle, the
         * RemainingValueView lambdas read a RouteCourse, and CrossingView gets only the context.
         */
        fun createView(context: Context): View {
            val view = when (this) {
                CURRENT_SPEED_VIEW -> DashboardValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_currentspeed,
                    R.drawable.ic_speedometer_16dp,
                    { formatter, dataCollectorBundle, textView ->
                        textView.text = formatter.formatSpeed(context, dataCollectorBundle.currentSpeed)
                    }
                )
                AVERAGE_SPEED_VIEW -> DashboardValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_avrgspeed,
                    R.drawable.ic_average_16dp,
                    { formatter, dataCollectorBundle, textView ->
                        textView.text = formatter.formatSpeed(context, dataCollectorBundle.averageSpeed)
                    }
                )
                MOVING_TIME_VIEW -> DashboardValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_movtime,
                    R.drawable.ic_clock_16dp,
                    { formatter, dataCollectorBundle, textView ->
                        textView.text = formatter.formatDuration(context, dataCollectorBundle.movedMilliseconds)
                    }
                )
                RECORDING_TIME_VIEW -> DashboardValueView(
                    context,
                    com.zendelix.navigation.R.string.tracking_panel_total_time,
                    R.drawable.ic_clock_16dp,
                    { formatter, dataCollectorBundle, textView ->
                        textView.text = formatter.formatDuration(context, dataCollectorBundle.recordedMilliseconds)
                    }
                )
                CURRENT_ALTITUDE_VIEW -> DashboardValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_currentaltitude,
                    R.drawable.ic_highest_point,
                    { formatter, dataCollectorBundle, textView ->
                        textView.text = formatter.formatAltitude(context, dataCollectorBundle.currentAltitude)
                    }
                )
                CROSSING_VIEW -> CrossingView(context)
                REMAINING_DISTANCE_VIEW -> RemainingValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_distancetogo,
                    R.drawable.ic_arrow_left_right_16dp,
                    { formatter, routeCourse, textView ->
                        textView.text = formatter.formatDistance(context, routeCourse.remainingDistance)
                    }
                )

                REMAINING_TIME_VIEW -> RemainingValueView(
                    context,
                    com.zendelix.navigation.R.string.nav_dashboard_label_timetogo,
                    R.drawable.ic_clock_16dp,
                    { formatter, routeCourse, textView ->
                        textView.text = formatter.formatDuration(context, routeCourse.remainingTime)
                    }
                )
            }
            return view
        }
    }
}
