/*
 * Shows the welcome dialog in a new main activity and checks that its closing words depend on the
 * membership. A signed-in user with no store purchase gets the default words, and after the stub
 * store completes a Pro Plus purchase the dialog shows the Pro Plus words. The store is cleared
 * after each test.
 */
package com.zendelix.showcase.community

import android.os.Looper
import android.widget.TextView
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.purchase.BillingStore
import com.zendelix.stubs.StubBillingStore
import de.alpstein.alpregio.Trentino.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProWelcomeFragmentTest : StubServerTest() {

    @After
    fun removeStore() {
        BillingStore.installed = null
    }

    private fun showWelcome(): ProWelcomeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return ProWelcomeFragment.newInstance().also {
            it.show(activity.supportFragmentManager, "welcome")
            // Idling commits the dialog, so its view exists when it is returned.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun welcomesAProMemberAndLetsGoCloses() {
        signIn()
        val welcome = showWelcome()
        assertEquals(context.getString(R.string.purchase_membership_finalWords),
            welcome.requireView().findViewById<TextView>(R.id.final_words).text.toString())

        welcome.requireView().findViewById<StandardButton>(R.id.button_lets_go).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Let's go dismisses the dialog.
        assertFalse(welcome.isAdded)
    }

    @Test
    fun proPlusMemberGetsTheProPlusWords() {
        signIn()
        val sku = context.getString(R.string.purchase_sku_pro_plus)
        // The purchase completes before the dialog is shown, so the dialog already sees the Pro
        // Plus membership when it is built.
        StubBillingStore(mapOf(sku to "€59.99")).install().apply {
            launchBillingFlow(Robolectric.buildActivity(MainActivity::class.java).get(), sku, null)
            completePendingPurchase()
        }
        assertEquals(context.getString(R.string.purchase_membership_finalWords_pro_plus),
            showWelcome().requireView().findViewById<TextView>(R.id.final_words).text.toString())
    }
}
