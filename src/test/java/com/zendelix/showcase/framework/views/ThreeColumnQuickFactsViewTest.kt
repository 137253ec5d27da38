/*
 * Tests ThreeColumnQuickFactsView. Each column can hold a count with text, a rating with its
 * count, or a button, each with its own click listener. The first test fills all three and checks
 * the column type, the count value and the rating views. It then checks that each click reaches
 * its own listener. The second checks that the two-column layout widens the first column and hides
 * the second, and that reset restores three equal columns.
 */
package com.zendelix.showcase.framework.views

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.views.ThreeColumnQuickFactsView.Column
import com.zendelix.showcase.framework.views.ThreeColumnQuickFactsView.ContentType
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThreeColumnQuickFactsViewTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showsTheColumnsAndReportsTaps() {
        val view = ThreeColumnQuickFactsView(activity)
        val taps = mutableListOf<String>()
        // The count is given as text, "17", and getCountValue reads it back as the number 17.
        view.setCountAndTextColumn(Column.FIRST, "17", "Comments", listener = View.OnClickListener { taps += "count" })
        view.setRatingColumn(Column.SECOND, 4.5, 23, View.OnClickListener { taps += "rating" })
        view.setButtonColumn(Column.THIRD, "Rate", View.OnClickListener { taps += "button" })

        assertEquals(ContentType.COUNT_AND_TEXT, view.getColumnType(Column.FIRST))
        assertEquals(17, view.getCountValue(Column.FIRST))
        // A column without a count, here the rating column, gives -1.
        assertEquals(-1, view.getCountValue(Column.SECOND))
        val second = view.findViewById<View>(R.id.three_column_quick_facts_second_content)
        // The 4.5 rating reaches the stars as a float, and the 23 reviews are shown as text.
        assertEquals(4.5f, second.findViewById<RatingView>(R.id.three_column_rating_stars).rating)
        assertEquals("23", second.findViewById<TextView>(R.id.three_column_rating_count).text.toString())

        // The tap goes to the first child of the content container, where the listener is
        // expected, not to the container.
        view.findViewById<View>(R.id.three_column_quick_facts_first_content).let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        (second as android.view.ViewGroup).getChildAt(0).performClick()
        view.findViewById<Button>(R.id.three_column_button_view_button).performClick()
        // Each listener fires once, in the order of the clicks.
        assertEquals(listOf("count", "rating", "button"), taps)
    }

    @Test
    fun twoColumnLayoutWidensTheFirstAndResetRestoresThree() {
        val view = ThreeColumnQuickFactsView(activity)
        val first = view.findViewById<View>(R.id.three_column_quick_facts_first)
        val second = view.findViewById<View>(R.id.three_column_quick_facts_second)

        view.setTwoColumnLayout()
        // The first column takes weight 2, the width of two columns, while the second is gone.
        assertEquals(2.0f, (first.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight)
        assertEquals(View.GONE, second.visibility)

        view.resetColumnLayout()
        // Reset puts the weight back to 1 and shows the second column again.
        assertEquals(1.0f, (first.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight)
        assertEquals(View.VISIBLE, second.visibility)
    }
}
