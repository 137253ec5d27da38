/*
 * Tests the Pro offer dialog, whose pages are 0 for Pro and 1 for Pro Plus, against a stub billing
 * store with a price per SKU. Each test shows the dialog in a new main activity and idles the main
 * looper so that pages and prices are in place. Pages are looked up by their pro_landing_page
 * argument rather than by pager position. A purchase is launched by tapping a page's button and
 * completed by the stub store, after which the user's membership is read from UserRepository. The
 * installed store is held globally, and the @After step clears it.
 */
package com.zendelix.showcase.community

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.mapdata.UserRepository
import com.zendelix.showcase.modules.BaseModuleFragment
import com.zendelix.showcase.purchase.BillingStore
import com.zendelix.stubs.StubBillingStore
import de.alpstein.alpregio.Trentino.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProLandingFragmentTest : StubServerTest() {

    private val proSku get() = context.getString(R.string.purchase_sku_pro)
    private val proPlusSku get() = context.getString(R.string.purchase_sku_pro_plus)

    /**
     * Both products are priced by default, and a test can pass a map that leaves one out.
     */
    private fun installStore(prices: Map<String, String> = mapOf(proSku to "€29.99", proPlusSku to "€59.99")) =
        StubBillingStore(prices).install()

    @After
    fun removeStore() {
        BillingStore.installed = null
    }

    private fun showOffer(startPage: Int?): ProLandingDialogFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ProLandingDialogFragment.newInstance(startPage)
        dialog.show(activity.supportFragmentManager, "pro_landing")
        // Idling lets show() commit, so the pages exist before the dialog is returned.
        idle()
        return dialog
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun page(dialog: ProLandingDialogFragment, index: Int): Fragment =
        dialog.childFragmentManager.fragments.first { it.requireArguments().getInt("pro_landing_page") == index }

    private fun currentUser(): User? {
        var user: User? = null
        // The value is delivered on the main looper, so it is read only after idling.
        UserRepository.currentUser(context).observeForever { user = it }
        idle()
        return user
    }

    @Test
    fun offerShowsPriceAndAPurchaseMadeInTheStoreMakesTheUserPro() {
        signIn()
        val store = installStore()
        val dialog = showOffer(0)
        val pro = page(dialog, 0).requireView()
        // The store price is shown as a yearly price.
        assertEquals("€29.99 a year", pro.findViewById<TextView>(R.id.price_text).text.toString())
        assertEquals(2, pro.findViewById<LinearLayout>(R.id.landing_pro_advantages).childCount)
        val button = pro.findViewById<StandardButton>(R.id.button_pro)
        assertEquals(context.getString(R.string.purchase_proMember_none), button.text.toString())

        button.performClick()
        idle()
        assertEquals(proSku, store.pendingPurchase())
        // Launching the purchase closes the offer, but membership does not change until the store
        // completes the purchase.
        assertFalse("the offer closes once the purchase is launched", dialog.isAdded)
        assertFalse(currentUser()!!.membership.isProUser)

        store.completePendingPurchase()
        // Completing the purchase makes the current user Pro.
        assertTrue(currentUser()!!.membership.isProUser)

        // The owned membership shows as owned, and a Pro user starts on the Pro Plus page.
        val again = showOffer(null)
        val owned = page(again, 0).requireView().findViewById<StandardButton>(R.id.button_pro)
        assertEquals(context.getString(R.string.landingpage_pro_button_yourMembership), owned.text.toString())
        // The owned membership's button is disabled.
        assertFalse(owned.isEnabled)
        assertEquals(1, again.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.pro_landing_view_pager).currentItem)
    }

    @Test
    fun proUserUpgradesToProPlusInPlaceOfPro() {
        signIn()
        val store = installStore()
        // Buys Pro first, so the test starts from a Pro user.
        showOffer(0).let { page(it, 0).requireView().findViewById<StandardButton>(R.id.button_pro).performClick() }
        store.completePendingPurchase()

        // The Pro Plus button stays enabled for a Pro user.
        val plus = page(showOffer(1), 1).requireView().findViewById<StandardButton>(R.id.button_pro_plus)
        assertTrue(plus.isEnabled)
        plus.performClick()
        idle()
        assertEquals(proPlusSku, store.pendingPurchase())
        store.completePendingPurchase()

        // Afterwards the store owns only Pro Plus, so the upgrade replaces Pro instead of adding
        // to it.
        assertEquals(setOf(proPlusSku), store.ownedProducts.value)
        assertTrue(MembershipChecks.isProPlus(currentUser()!!.membership))
    }

    @Test
    fun signedOutUserIsAskedToLogInFirst() {
        oax.communityX().user().prepareLogin("anna") // as an SSO link does: a name, no session
        val store = installStore()
        val page = page(showOffer(1), 1)
        val button = page.requireView().findViewById<StandardButton>(R.id.button_pro_plus)
        // The button stays enabled while signed out, but a tap asks the user to log in and starts
        // no purchase.
        assertTrue(button.isEnabled)

        button.performClick()
        idle()
        // The login prompt sits in the page's child fragment manager under ask_to_login_dialog.
        val dialog = page.childFragmentManager.findFragmentByTag("ask_to_login_dialog") as ConfirmDialogs
        assertNotNull(dialog.dialog)
        assertNull(store.pendingPurchase())
    }

    @Test
    fun signingInKeepsOneRowPerAdvantage() {
        val page = page(showOffer(1), 1)
        signIn()
        idle()
        // The page is built signed out and then refreshed by the sign-in, and it still has two
        // rows, so rebuilding does not add duplicates.
        assertEquals(2, page.requireView().findViewById<LinearLayout>(R.id.landing_pro_plus_advantages).childCount)
    }

    @Test
    fun productTheStoreDoesNotOfferCannotBeBought() {
        signIn()
        // This store prices only Pro Plus.
        val store = installStore(mapOf(proPlusSku to "€59.99"))
        val button = page(showOffer(0), 0).requireView().findViewById<StandardButton>(R.id.button_pro)
        // A product without a price shows error_price, is disabled, and a tap launches nothing.
        assertEquals(context.getString(R.string.error_price), button.text.toString())
        assertFalse(button.isEnabled)
        button.performClick()
        assertNull(store.pendingPurchase())
    }

    @Test
    fun withoutAStoreNothingCanBeBought() {
        signIn()
        // No store is installed, because removeStore cleared it, so no price can be shown.
        val button = page(showOffer(1), 1).requireView().findViewById<StandardButton>(R.id.button_pro_plus)
        assertEquals(context.getString(R.string.error_price), button.text.toString())
        assertFalse(button.isEnabled)
    }

    @Test
    fun legalAndBenefitsLinksOpenTheirPortalPages() {
        installStore()
        // A blank fragment hosted by ModuleHost gives the links a place to open portal pages as
        // module fragments.
        val host = com.zendelix.showcase.modules.ModuleHost.show(Fragment())
        val dialog = ProLandingDialogFragment.newInstance(0)
        dialog.show(host.childFragmentManager, "pro_landing")
        idle()
        val view = page(dialog, 0).requireView()
        // The url argument of the module fragment on top of the host.
        fun opened() = (host.top() as BaseModuleFragment).requireArguments().getString("url")!!

        view.findViewById<TextView>(R.id.first_link).performClick()
        idle()
        assertTrue(opened().contains("/app-privacy.html?"))
        view.findViewById<TextView>(R.id.second_link).performClick()
        idle()
        assertTrue(opened().contains("/app-terms-and-conditions.html?"))
        view.findViewById<StandardButton>(R.id.see_all_benefits).performClick()
        idle()
        // Nobody is signed in here, and the benefits link ends in userLevel=0.
        assertTrue(opened().contains("/app-pro.html?") && opened().endsWith("userLevel=0"))
    }
}
