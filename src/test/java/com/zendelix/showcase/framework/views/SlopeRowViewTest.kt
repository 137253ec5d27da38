/*
 * Tests SlopeRowView, which shows a difficulty as a label and colour plus a bar and text giving
 * one length's share of a total. Each test uses a row from a new test instance.
 */
package com.zendelix.showcase.framework.views

import android.view.View
import android.widget.TextView
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.objects.ooi.DifficultyLabel
import com.zendelix.showcase.MainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlopeRowViewTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val row = SlopeRowView(activity)
    private val bar = row.findViewById<PercentageView>(R.id.slope_view_percentage_view)
    /**
     * The distance formatter produces the "of" text in setSlopeValues.
     */
    private val lengths = DataFormatter.create(activity).distanceFormatter()

    @Test
    fun showsTheDifficultyAndTheShareOfTheTotal() {
        row.setDifficulty(DifficultyLabel.MODERATE)
        // 800 of 9000 is about 8.9%, and the bar shows 8, so the share is cut off, not rounded.
        // The text formats both in km: "0.8 of 9 km".
        row.setSlopeValues(800, 9000, lengths)

        assertEquals("Medium", row.findViewById<TextView>(R.id.slope_view_label).text.toString())
        assertEquals(R.color.oa_difficulty_moderate, bar.colorOne)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(8, bar.percentage)
        assertEquals("0.8 of 9 km", row.findViewById<TextView>(R.id.slope_view_info).text.toString())

        // UNKNOWN falls back to the gray colour.
        row.setDifficulty(DifficultyLabel.UNKNOWN)
        assertEquals(R.color.oa_gray_6f, bar.colorOne)
    }

    @Test
    fun aZeroTotalGivesNoShare() {
        // A total of 0 gives a share of 0 instead of failing, and zero lengths are written in
        // metres.
        row.setSlopeValues(0, 0, lengths)
        assertEquals(0, bar.percentage)
        assertEquals("0 of 0 m", row.findViewById<TextView>(R.id.slope_view_info).text.toString())
    }
}
