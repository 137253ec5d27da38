package com.zendelix.showcase

import android.widget.FrameLayout
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithItsContainer() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            assertNotNull(controller.get().findViewById<FrameLayout>(R.id.main_container))
        }
    }
}
