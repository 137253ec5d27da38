/*
 * Checks RouteCourseView under Robolectric. The first test builds the view from a list of cell
 * types, fills it through two updateCourse calls (first a recording bundle, then a route course),
 * and reads back what each cell shows. The second test checks that empty cells and their dividers
 * are hidden, and that weightSum goes from 1 with one type to 2 with three.
 */
package com.zendelix.showcase.trackrecorder.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.TextView
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.format.DataFormatter
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.navigation.Sign
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteCourseViewTest {

    private val app = RuntimeEnvironment.getApplication()
    private val oax = OAX(app)
    private val glide = OAGlide.with(app)
    private val formatter = DataFormatter.create(app)

    private fun RouteCourseView.cell(id: Int) = findViewById<FrameLayout>(id)
    /**
     * Gives the value text and the subtext of the cell's child 0, so each cell must hold its
     * content as its first child, with both text ids inside it.
     */
    private fun RouteCourseView.texts(id: Int) =
            cell(id).getChildAt(0).let { listOf(it.findViewById<TextView>(R.id.text_value_text).text.toString(),
                    it.findViewById<TextView>(R.id.text_value_subtext).text.toString()) }

    @Test
    fun showsTheRecordingsAndTheRoutesLiveValuesInItsCells() {
        val view = RouteCourseView(app, listOf(RouteCourseView.ViewType.CURRENT_SPEED_VIEW,
                RouteCourseView.ViewType.MOVING_TIME_VIEW, RouteCourseView.ViewType.REMAINING_DISTANCE_VIEW,
                RouteCourseView.ViewType.CROSSING_VIEW))

        view.updateCourse(oax, glide, formatter, DataCollectorBundle().apply {
            currentSpeed = 2.0
            movedMilliseconds = 3_900_000
        })
        // Called after the bundle update; the asserts below need the bundle's values to remain, so
        // this call must not clear the cells the first call filled.
        view.updateCourse(oax, glide, formatter, RouteCourse(RouteCourse.Route(emptyList()), RouteCourse.LocationMatch(null), 2345.0, 0,
                RouteCourse.Crossing(Sign(Sign.Code.ROUNDABOUT_LEFT_90), 120.0)))

        // 2.0 shows as 7.2 km/h, that is 2.0 × 3.6.
        assertEquals(listOf("7.2 km/h", "Speed"), view.texts(R.id.cell_one))
        // 3,900,000 ms is 65 minutes, shown as 1:05 h.
        assertEquals(listOf("1:05 h", "Moving time"), view.texts(R.id.cell_two))
        // 2345.0 rounds to one decimal as 2.3 km.
        assertEquals(listOf("2.3 km", "Distance to go"), view.texts(R.id.cell_three))
        val crossing = view.cell(R.id.cell_four).getChildAt(0) as ViewGroup
        assertEquals("120 m", (crossing.getChildAt(1) as TextView).text.toString())
        // The sign icon of ROUNDABOUT_LEFT_90 is expected to be mirrored horizontally.
        assertEquals(-1f, (crossing.getChildAt(0) as ImageView).scaleX)
        assertNotNull((crossing.getChildAt(0) as ImageView).drawable)
        // The speed cell's subtext carries a start compound drawable.
        assertNotNull(view.cell(R.id.cell_one).getChildAt(0).findViewById<TextView>(R.id.text_value_subtext).compoundDrawablesRelative[0])
    }

    @Test
    fun hidesEmptyCellsAndTheirDividers() {
        val view = RouteCourseView(app, listOf(RouteCourseView.ViewType.CURRENT_ALTITUDE_VIEW))
        assertEquals(View.GONE, view.cell(R.id.cell_two).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.divider_vertical).visibility)
        assertEquals(1f, view.weightSum)

        view.setCells(listOf(RouteCourseView.ViewType.CURRENT_ALTITUDE_VIEW, RouteCourseView.ViewType.AVERAGE_SPEED_VIEW,
                RouteCourseView.ViewType.RECORDING_TIME_VIEW))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.divider_horizontal_start).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.divider_horizontal_end).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.divider_vertical).visibility)
        assertEquals(2f, view.weightSum)
    }
}
