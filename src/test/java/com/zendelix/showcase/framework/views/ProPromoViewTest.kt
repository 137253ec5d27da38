/*
 * Tests the pro promotion banner. For a non-pro user, updateVisibility adds one banner whose
 * second child is the more-info button, which reports clicks to the listener. A pro user removes
 * it again. When the purchase preferences turn off upgrades, no banner is added.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProPromoViewTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun bannerShowsForANonProUserAndOpensTheOffer() {
        val view = ProPromoView(context)
        var clicks = 0
        view.setListener(object : ProPromoView.ProPromoListener {
            override fun onPromoClicked() {
                clicks++
            }
        })
        // Calling twice still leaves one banner, so repeated calls do not stack banners.
        repeat(2) { view.updateVisibility(false) }
        assertEquals(1, view.childCount)
        val banner = view.getChildAt(0) as LinearLayout
        assertEquals(context.getString(de.alpstein.alpregio.Trentino.R.string.button_label_moreinfo),
            (banner.getChildAt(1) as StandardButton).text.toString())
        banner.getChildAt(1).performClick()
        assertEquals(1, clicks)

        // True for a pro user removes the banner.
        view.updateVisibility(true)
        assertEquals(0, view.childCount)
    }

    @Test
    fun noBannerWhenTheProjectSellsNoUpgrades() {
        // commit writes the flag synchronously before the view is created and asked to show.
        context.getSharedPreferences("purchase_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("pro_account_upgrades_activated", false).commit()
        val view = ProPromoView(context)
        view.updateVisibility(false)
        assertTrue(view.childCount == 0)
    }
}
