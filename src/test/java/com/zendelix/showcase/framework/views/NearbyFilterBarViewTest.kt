/*
 * Tests the nearby filter bar with two options parsed from JSON. The strip inside the bar gets
 * three children. Clicking the first option's button toggles that option in the application's
 * ContentFilterRegistry and switches the button background between white and gray.
 */
package com.zendelix.showcase.framework.views

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.sdk.objects.ooi.MapContentOption
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.sync.ContentFilterRegistry
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NearbyFilterBarViewTest {

    @Test
    fun showsOneButtonAnOptionAndTogglesItsFilter() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Only the first option has a category and icon; the icon URL is local and the test never
        // waits for it to load.
        val options: List<MapContentOption> = ObjectMapper().readValue(
            """[{"id": "huts", "category": {"id": "c1", "icon": {"url": "http://127.0.0.1:9/hut.png"}}}, {"id": "lakes"}]""",
            object : TypeReference<List<MapContentOption>>() {})
        val bar = NearbyFilterBarView(activity, Robolectric.buildAttributeSet().build())
        bar.setMapContentOptions(options)

        // The buttons sit in a LinearLayout that is the bar's first child.
        val strip = bar.getChildAt(0) as LinearLayout
        assertEquals(3, strip.childCount)
        val huts = strip.getChildAt(0) as ImageView
        val white = ContextCompat.getColor(activity, com.zendelix.navigation.R.color.oa_white)
        // An unselected option shows a white background.
        assertEquals(white, (huts.background as ColorDrawable).color)

        huts.performClick()
        // The registry is reached through the application, so its selection is shared beyond this
        // bar.
        val filters = ContentFilterRegistry.registryFor(activity.application).filters()
        assertTrue(filters.isSelected(options[0]))
        // Once selected, the button turns gray.
        assertEquals(ContextCompat.getColor(activity, R.color.oa_gray_27), (huts.background as ColorDrawable).color)

        // A second click clears the selection and restores white.
        huts.performClick()
        assertEquals(false, filters.isSelected(options[0]))
        assertEquals(white, (huts.background as ColorDrawable).color)
    }
}
