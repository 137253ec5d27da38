/*
 * Checks that ProgressIndicatorButton passes its percentage and two colours to the inner
 * PercentageView and shows the percentage as the label "45%".
 */
package com.zendelix.showcase.framework.views

import android.widget.TextView
import com.zendelix.showcase.MainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressIndicatorButtonTest {

    @Test
    fun showsThePercentageAsBarAndLabel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = ProgressIndicatorButton(activity)
        button.setPercentage(45)
        // The arguments are colour resource ids, and the bar keeps the ids themselves, as the
        // assertions show.
        button.setColors(R.color.oa_difficulty_easy, R.color.oa_gray_6f)

        val bar = button.findViewById<PercentageView>(R.id.percentage_view)
        assertEquals(45, bar.percentage)
        assertEquals(R.color.oa_difficulty_easy, bar.colorOne)
        assertEquals(R.color.oa_gray_6f, bar.colorTwo)
        assertEquals("45%", button.findViewById<TextView>(R.id.percentage).text.toString())
    }
}
