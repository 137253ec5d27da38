/*
 * Tests the collapsible description view with tours parsed by Jackson from JSON that has short,
 * long and tip texts. Collapsed, it shows the short text, limited to the maxLines given in its
 * attributes, and an expand button. Each click toggles between that and the long text plus the
 * author tip. A premium tour the user cannot access hides the button.
 */
package com.zendelix.showcase.content.verbose.views

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.content.verbose.ContentSocialProfileAction
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OoiCollapsibleDescriptionTextViewTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The maxLines of 3 given as an attribute is expected on the inner description text.
     */
    private fun inflate() = OoiCollapsibleDescriptionTextView(
        activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "3").build()
    )

    /**
     * extra goes just before the closing brace, so anything other than "" must start with a comma.
     */
    private fun tour(extra: String) = ObjectMapper().readValue(
        """{"id": "t1", "type": "tour", "texts": {"short": "Along the lake", "long": "Start at the church.", "tip": "Bring water."}$extra}""",
        Tour::class.java
    )

    /**
     * The listener does nothing; the test only needs one set before binding.
     */
    private val listener = object : ContentSocialProfileListener {
        override fun onProfileAction(action: ContentSocialProfileAction) {}
    }

    @Test
    fun showsTheShortTextAndExpandsToAllTexts() {
        val view = inflate()
        view.setListener(listener)
        // Only the tour argument is given; the other three are null in every bind here.
        view.bind(null, null, null, tour(""))
        val button = view.findViewById<Button>(R.id.description_button_expand)

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(3, view.findViewById<TextView>(R.id.description_text).maxLines)
        assertEquals("Along the lake", view.findViewById<TextView>(R.id.description_text).text.toString())
        assertEquals(View.VISIBLE, button.visibility)

        // The first click expands: the short text is hidden, the long text and tip are shown and
        // the button reads "Show less".
        button.performClick()
        assertEquals(true, view.getExpanded())
        assertEquals(View.GONE, view.findViewById<View>(R.id.description_text).visibility)
        assertEquals("Start at the church.", view.findViewById<TextView>(R.id.text_long).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.text_long).visibility)
        assertEquals("Bring water.", view.findViewById<TextView>(R.id.text_additional_text).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.author_tip).visibility)
        assertEquals("Show less", button.text.toString())

        // A second click collapses the view again, showing the short text and hiding the long one.
        button.performClick()
        assertEquals(false, view.getExpanded())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.description_text).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.text_long).visibility)
    }

    @Test
    fun aLockedPremiumTourHidesReadMore() {
        val locked = inflate()
        // Both tours carry the premium label; only userAccess differs, and false hides "read
        // more".
        locked.bind(null, null, null, tour(""", "labels": ["premium"], "meta": {"premium": {"userAccess": false}}"""))
        assertEquals(View.GONE, locked.findViewById<View>(R.id.description_button_expand).visibility)

        // A fresh view for each case keeps the first bind from affecting the second.
        val unlocked = inflate()
        unlocked.bind(null, null, null, tour(""", "labels": ["premium"], "meta": {"premium": {"userAccess": true}}"""))
        assertEquals(View.VISIBLE, unlocked.findViewById<View>(R.id.description_button_expand).visibility)
    }
}
