/*
 * Tests the statistics module on the detail page. bind parses the JSON into the given content
 * class and binds it with a new OAX, image loader and formatter. A track fills the elevation
 * profile, extremes, date, distance shares, times and speeds, and rows with no value are hidden.
 * Other content leaves the whole module hidden.
 */
package com.zendelix.showcase.content.verbose.views

import android.view.View
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackStatisticsViewTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * One view per test instance; both tests bind it once.
     */
    private val view = TrackStatisticsView(activity, Robolectric.buildAttributeSet().build())

    private fun bind(json: String, type: Class<out com.zendelix.sdk.objects.ooi.verbose.OoiDetailed>) =
        view.bind(OAX(activity.application), OAGlide.with(activity), DataFormatter.create(activity), ObjectMapper().readValue(json, type))

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun visibility(id: Int) = view.findViewById<View>(id).visibility

    @Test
    fun showsTheStatisticsOfATrack() {
        bind("""{"id": "r1", "type": "track", "meta": {"timestamp": {"createdAt": "2024-05-04T08:30:00Z"}},
            "geometry": [[11.1, 46.1, 1200.0], [11.2, 46.2, 1480.0], [11.3, 46.3, 1310.0]],
            "metrics": {"elevation": {"maxAltitude": 1480.0, "minAltitude": 1200.0},
              "distance": {"total": 12345.0, "upHill": 4938.0, "downHill": 0.0, "flat": 20000.0},
              "duration": {"moving": 125.0, "upHill": 60.0},
              "speed": {"average": 4.5, "max": 9.25}}}""", Track::class.java)

        assertEquals(View.VISIBLE, view.visibility)
        // The profile takes the third number of each geometry point, in order.
        assertEquals(listOf(1200.0, 1480.0, 1310.0), view.findViewById<ElevationProfileView>(R.id.track_statistics_elevation_profile).altitudes)
        assertEquals("1,480 m", text(R.id.track_statistics_highest_point))
        assertEquals("1,200 m", text(R.id.track_statistics_lowest_point))
        // The createdAt timestamp is shown as a short numeric date.
        assertEquals("5/4/2024", text(R.id.track_statistics_date))
        // 12345 m is shown in km with one decimal.
        assertEquals("12.3 km", text(R.id.total_distance))
        assertEquals(View.GONE, visibility(R.id.layout_track_distance))
        // Shares are part over total: 4938 / 12345 = 0.4, shown as 40%.
        assertEquals("40%", text(R.id.track_statistics_section_uphill))
        // A downhill of 0 hides its row rather than showing 0%.
        assertEquals(View.GONE, visibility(R.id.section_downhill_layout))
        // Flat 20000 over 12345 would be about 162%; the share is shown as 100%.
        assertEquals("100%", text(R.id.track_statistics_section_flat))
        // Durations are minutes: 125 gives "2:05 h" and the uphill 60 gives "1:00 h".
        assertEquals("2:05 h", text(R.id.track_moving_time))
        assertEquals(View.GONE, visibility(R.id.track_tracking_time_layout))
        assertEquals("1:00 h", text(R.id.track_time_upHill))
        assertEquals("4.5 km/h", text(R.id.track_statistics_average_speed))
        // A maximum of 9.25 is shown as "9.2".
        assertEquals("9.2 km/h", text(R.id.track_statistics_maximum_speed))
        assertEquals(View.GONE, visibility(R.id.average_speed_flat_layout))
    }

    @Test
    fun otherContentLeavesTheModuleHidden() {
        bind("""{"id": "t1", "type": "tour"}""", Tour::class.java)
        assertEquals(View.GONE, view.visibility)
    }
}
