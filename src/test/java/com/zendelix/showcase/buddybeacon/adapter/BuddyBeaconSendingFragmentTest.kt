/*
 * Drives the beacon sending screen against the stub server, signed in with fine location granted
 * and GPS enabled, and checks what Pro and non-Pro users can do there. Pro status comes from a
 * stub billing store whose purchase the test completes itself. Each test opens the screen in the
 * main activity and then polls the main thread with awaitMain until the asynchronous result shows.
 * The beacon service is created once per test and its binder is registered for bindService, so
 * start intents can be read back from the activity's started services. Follower and follow-link
 * changes are verified on the server through BuddyBeaconApi, not only on screen.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.buddybeacon.BuddyBeaconState
import com.zendelix.showcase.resetSingletons
import com.zendelix.showcase.community.ProLandingDialogFragment
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.purchase.BillingStore
import com.zendelix.showcase.sync.ContentFilterRegistry
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.stubs.StubBillingStore
import de.alpstein.alpregio.Trentino.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BuddyBeaconSendingFragmentTest : StubServerTest() {

    private lateinit var activity: FragmentActivity
    private lateinit var fragment: BuddyBeaconSendingFragment
    /**
     * A getter, so each read builds a new client over the current oax instance and configuration.
     */
    private val api get() = BuddyBeaconApi(oax, oax.configuration)

    @Before
    fun signInWithLocation() {
        signIn()
        // The permission and the enabled GPS provider are set before any screen opens, so a
        // missing location permission or provider does not hold back sharing.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Binding reaches the service as in the app: its LocalBinder.
        resetSingletons()
        // Robolectric creates the service, and the binder from its onBind is registered so that
        // any bindService call for this component receives it.
        val service = Robolectric.buildService(BuddyBeaconService::class.java).create().get()
        shadowOf(context as Application).setComponentNameAndServiceForBindService(
            ComponentName(context, BuddyBeaconService::class.java), service.onBind(Intent()))
    }

    @After
    fun removeStore() {
        // The store that becomePro installs is held globally, and clearing it stops Pro status
        // from carrying into the next test.
        BillingStore.installed = null
    }

    /** The store's account owns the Pro subscription, bought by the test. */
    private fun becomePro() {
        val sku = context.getString(R.string.purchase_sku_pro)
        // Only the Pro SKU has a price, so it is the one product this store offers.
        val store = StubBillingStore(mapOf(sku to "€29.99")).install()
        // The billing flow needs an activity, and a bare one is enough because the stub completes
        // the purchase on the next line.
        store.launchBillingFlow(Robolectric.buildActivity(android.app.Activity::class.java).get(), sku, null)
        store.completePendingPurchase()
    }

    private fun show() {
        activity = startMainActivity()
        fragment = BuddyBeaconSendingFragment.newInstance(null)
        (activity as MainActivity).navigate(fragment, null)
        // The fragment's view is created after navigate returns, so the test waits for it before
        // looking up any child views.
        awaitMain("the screen") { fragment.view != null }
    }

    /**
     * Intents are collected across calls because nextStartedService removes each intent it
     * returns; without this list, a later call would miss intents that an earlier call had already
     * taken.
     */
    private val actions = mutableListOf<String?>()

    /** The actions of the intents that reached the beacon service (binding has none). */
    private fun serviceActions(): List<String?> {
        // generateSequence stops at the first null, that is, once no started intent is left.
        generateSequence { shadowOf(activity).nextStartedService }
            .filter { it.component?.className == BuddyBeaconService::class.java.name }.forEach { actions.add(it.action) }
        return actions
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    /**
     * The list is measured and laid out by hand to a 1080-wide area, because a RecyclerView only
     * creates view holders during layout.
     */
    private fun followerTiles(): RecyclerView = view<RecyclerView>(R.id.follower_list).apply {
        // The height is AT_MOST 1920, so the list takes only the height its tiles need.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    @Test
    fun proUserSetsUpSharingAndSwitchesItOn() {
        becomePro()
        show()
        // The Pro check runs asynchronously, and the followers section turning visible marks that
        // it has finished.
        awaitMain("the Pro check") { view<View>(R.id.followers_content).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view<View>(R.id.duration_content).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.link_content).visibility)
        val rows = view<ViewGroup>(R.id.duration_type_list)
        // There are three duration rows, and the visible checkbox on the third one shows that it
        // is the choice at the start.
        assertEquals(3, rows.childCount)
        assertEquals("Until I stop", rows.getChildAt(2).findViewById<TextView>(R.id.duration_type_name).text.toString())
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById<View>(R.id.checkbox).visibility)

        // For an interval: the row is chosen, its stepper makes it longer.
        rows.getChildAt(0).performClick()
        rows.getChildAt(0).findViewById<View>(R.id.stepper_increment).performClick()
        // One step up shows 2 hours in the row and stores 120 in the state, so sendingDuration is
        // kept in minutes.
        awaitMain("the longer interval") { rows.getChildAt(0).findViewById<TextView>(R.id.duration_type_name).text.toString() == "Share for 2 hours" }
        // A new BuddyBeaconState built from the context shows that the choice was saved, not only
        // held by the view.
        val state = BuddyBeaconState(context)
        assertEquals(BuddyBeaconState.DurationType.INTERVAL, state.durationType)
        assertEquals(120, state.sendingDuration)
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.checkbox).visibility)

        view<SwitchCompat>(R.id.switch_show_buddies_on_map).performClick()
        // The setting is read back through ContentFilterRegistry for the application.
        assertTrue(ContentFilterRegistry.MapSettings[context as Application].isShowBuddies)

        view<SwitchCompat>(R.id.switch_share_location).performClick()
        // Switching sharing on sends the start action to the service and closes the screen.
        awaitMain("the beacon started") { "action_beacon_start" in serviceActions() }
        assertFalse("the screen closes", fragment.isAdded)
    }

    @Test
    fun nonProUserCannotSwitchSharingOn() {
        show()
        // Without Pro, the followers and link sections stay hidden.
        awaitMain("the Pro check") { view<View>(R.id.followers_content).visibility == View.GONE }
        assertEquals(View.GONE, view<View>(R.id.link_content).visibility)

        val switch = view<SwitchCompat>(R.id.switch_share_location)
        switch.performClick()
        // The tap opens the Pro offer under the tag pro_landing instead of starting the beacon,
        // and the switch ends up unchecked.
        awaitMain("the Pro offer") { activity.supportFragmentManager.findFragmentByTag("pro_landing") is ProLandingDialogFragment }
        assertFalse(switch.isChecked)
        assertFalse("action_beacon_start" in serviceActions())
        // Exactly one offer dialog is shown, so a single tap does not stack two of them.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is ProLandingDialogFragment })
    }

    @Test
    fun followersAreAddedAndRemovedOnTheServer() {
        becomePro()
        show()
        // An item count of 1 is the add tile alone, since the server has no followers yet.
        awaitMain("the followers") { followerTiles().adapter!!.itemCount == 1 }

        // Tapping the add tile replaces the screen with the user picker in the main container.
        followerTiles().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        awaitMain("the picker") { activity.supportFragmentManager.findFragmentById(R.id.main_container) is UserPickerFragment }
        // The pick is passed straight to the fragment's callback, skipping the picker's own UI,
        // which UserPickerFragmentTest covers.
        fragment.onBuddiesPicked(listOf("u2"))
        // The follower is stored on the server, and the test reads it back with its own client.
        awaitMain("u2 a follower") { api.followers().sync().data?.map { it.id } == listOf("u2") }
        // Popping the picker brings the sending screen back, and its list must then show the add
        // tile plus u2.
        activity.supportFragmentManager.popBackStackImmediate()
        awaitMain("the tile of u2") { fragment.view != null && followerTiles().adapter!!.itemCount == 2 }

        // Position 1 is u2, right after the add tile at position 0.
        val tile = followerTiles().findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Bruno Ferrari", "${tile.findViewById<TextView>(R.id.follower_first_name).text} ${tile.findViewById<TextView>(R.id.follower_last_name).text}")
        tile.findViewById<View>(R.id.remove_btn).performClick()
        // Removing deletes the follower on the server first, and the tile disappears after that.
        awaitMain("u2 removed") { api.followers().sync().data == emptyList<String>() }
        awaitMain("the tile of u2 gone") { followerTiles().adapter!!.itemCount == 1 }
    }

    @Test
    fun followLinkIsGotSharedAndRevoked() {
        becomePro()
        show()
        awaitMain("the Pro check") { view<View>(R.id.link_content).visibility == View.VISIBLE }

        // Getting a link asks the server for one, which makes the link section visible and hides
        // the get button.
        view<View>(R.id.get_link).performClick()
        awaitMain("the link") { view<View>(R.id.follow_link_content).visibility == View.VISIBLE }
        val link = view<TextView>(R.id.follow_link).text.toString()
        // The link is served under /follow/ on the stub server, and the server's own list holds
        // exactly this link.
        assertTrue(link.startsWith(server.url() + "/follow/"))
        assertEquals(listOf(link), api.followLink().sync().data)
        assertEquals(View.GONE, view<View>(R.id.get_link).visibility)

        // The first share warns first; the chooser carries the link.
        view<View>(R.id.share_link_btn).performClick()
        // The warning lives in the fragment's child fragment manager and appears asynchronously.
        awaitMain("the warning") { fragment.childFragmentManager.findFragmentByTag("share_link_warning_dialog") != null }
        val warning = fragment.childFragmentManager.findFragmentByTag("share_link_warning_dialog") as ConfirmDialogs
        (warning.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain("the chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        // The started activity is a chooser whose EXTRA_INTENT carries the actual send intent, and
        // that intent's text must end with the link.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))

        view<View>(R.id.revoke_link).performClick()
        // Revoking shows the get button again, hides the link and leaves the server with no link.
        awaitMain("the link revoked") { view<View>(R.id.get_link).visibility == View.VISIBLE }
        assertEquals(View.GONE, view<View>(R.id.follow_link_content).visibility)
        assertEquals(emptyList<String>(), api.followLink().sync().data)
    }

    /** The buddy signs up, lets anna (u1) follow the beacon, sends a position and signs out. */
    private fun buddySharesFrom(buddy: String, latitude: Double, longitude: Double) {
        server.registerUser(buddy, "pw-$buddy", true)
        assertTrue(signIn(buddy, "pw-$buddy").isSuccess)
        // u1 is the follower that the arguments to signIn() select.
        api.setFollowers(listOf("u1")).sync()
        api.sendPosition(latitude, longitude, 1000L).sync()
        // Logging out frees oax for the next sign-in.
        oax.communityX().user().logout().sync()
    }

    @Test
    fun watchListOpensABuddyInTheRegionOnTheMap() {
        buddySharesFrom("carla", 46.187, 10.873)
        // One position lies inside the map's region and the other outside it, as the toast
        // asserted below shows.
        buddySharesFrom("dora", 48.137, 11.575)
        // The default user signs back in before the Pro purchase, so the purchase is made under
        // that user's session.
        signIn()
        becomePro()
        show()
        // The watch list rows are TextViews inside the first child of the container.
        val list = view<ViewGroup>(R.id.watchlist_container).getChildAt(0) as ViewGroup
        awaitMain("the watch list") { list.childCount == 2 }
        // Each row's text is mapped to its index, so rows are found by buddy name whatever order
        // the server returns them in.
        val rows = (0 until list.childCount).associateBy { (list.getChildAt(it) as TextView).text.toString() }

        list.getChildAt(rows.getValue("carla")).performClick()
        // Opening a buddy inside the region sets the opened snippet to u- followed by the
        // username, and turns buddies on for the map.
        assertEquals("u-carla", FragmentNavigator.openedSnippet.value!!.id)
        assertTrue(ContentFilterRegistry.MapSettings[context as Application].isShowBuddies)

        list.getChildAt(rows.getValue("dora")).performClick()
        assertEquals("This buddy is outside the map's region.", ShadowToast.getTextOfLatestToast())
        // A buddy outside the region only shows a toast, and the snippet opened before stays in
        // place.
        assertEquals("u-carla", FragmentNavigator.openedSnippet.value!!.id)
    }
}
