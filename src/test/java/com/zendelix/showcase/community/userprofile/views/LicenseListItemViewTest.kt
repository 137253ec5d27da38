/*
 * Checks that a license row shows the text it is given and a checked radio button after
 * `setRadioButton(true)`.
 */
package com.zendelix.showcase.community.userprofile.views

import android.widget.RadioButton
import android.widget.TextView
import com.zendelix.showcase.MainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseListItemViewTest {

    @Test
    fun showsTheTitleAndTheChoice() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val row = LicenseListItemView(activity)
        row.setText("CC BY-SA 4.0")
        row.setRadioButton(true)

        assertEquals("CC BY-SA 4.0", row.findViewById<TextView>(R.id.textview).text.toString())
        // The radio button's id comes from the `com.zendelix.skyline` resources, not the app's own
        // R.
        assertTrue(row.findViewById<RadioButton>(com.zendelix.skyline.R.id.checkbox).isChecked)
    }
}
