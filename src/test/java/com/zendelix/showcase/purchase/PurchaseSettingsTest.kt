/*
 * Checks PurchaseSettings. A sync from the server stores flags in the "purchase_settings"
 * preferences, and the enabled checks read those flags. An "app_config" flag can turn upgrades
 * back on, and a resource switch turns purchases off and skips the sync. sync() starts the sync,
 * idles the main looper until its callback answers, up to 500 rounds of 10 ms, and returns null if
 * it never did.
 */
package com.zendelix.showcase.purchase

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import com.zendelix.navigation.R
import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PurchaseSettingsTest : StubServerTest() {

    /**
     * A getter, so the preferences are fetched again on every access.
     */
    private val stored get() = context.getSharedPreferences("purchase_settings", Context.MODE_PRIVATE)

    private fun sync(context: Context): Boolean? {
        var answer: Boolean? = null
        PurchaseSettings.syncPurchaseSettings(context) { answer = it }
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (answer != null) return answer
            Thread.sleep(10)
        }
        return answer
    }

    /** The app's resources with the purchase switch off. */
    private fun purchasesSwitchedOff(): Context = object : ContextWrapper(context) {
        val resources = object : Resources(context.assets, context.resources.displayMetrics, context.resources.configuration) {
            // Only the in-app purchases switch reads false; every other boolean is looked up as
            // usual.
            override fun getBoolean(id: Int) = id != R.bool.in_app_purchases__enabled && super.getBoolean(id)
        }
        override fun getResources(): Resources = resources
    }

    @Test
    fun syncStoresTheProjectsPointsOfSale() {
        // The callback answers true when the sync ran and stored the project's settings.
        assertEquals(true, sync(context))
        // the stand-in's project sells PREMIUM only
        assertTrue(stored.getBoolean("purchases_activated", false))
        assertFalse(stored.getBoolean("pro_account_upgrades_activated", true))
        assertTrue(PurchaseSettings.isPurchasesEnabled(context))
        assertFalse(PurchaseSettings.isProUpgradesEnabled(context))
    }

    @Test
    fun upgradesAreOnUntilTheStoredFlagTurnsThemOffAndTheAppConfigCanTurnThemOn() {
        // With nothing stored yet, upgrades count as enabled.
        assertTrue(PurchaseSettings.isProUpgradesEnabled(context))
        stored.edit().putBoolean("pro_account_upgrades_activated", false).commit()
        assertFalse(PurchaseSettings.isProUpgradesEnabled(context))
        // A true flag in app_config overrides the stored false.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("pro_account_upgrades_activated", true).commit()
        assertTrue(PurchaseSettings.isProUpgradesEnabled(context))
    }

    @Test
    fun theResourceSwitchTurnsPurchasesOffAndSkipsTheSync() {
        val off = purchasesSwitchedOff()
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("purchases_activated", true).commit()
        assertFalse(PurchaseSettings.isPurchasesEnabled(off))
        // With the switch off, the sync answers false and writes no flag.
        assertEquals(false, sync(off))
        assertFalse(stored.contains("purchases_activated"))
    }
}
