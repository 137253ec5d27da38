/*
 * Checks the list of buddies the signed-in user follows. Two other users each make that user a
 * follower and send one position, one inside the map's region and one outside it. The list is
 * reached through the BUDDYBEACON_VIEW page of FragmentNavigator, and its rows are read as
 * TextViews from the child fragment in fragment_container. Tapping the outside buddy shows a toast
 * and leaves the opened snippet unchanged; tapping the inside buddy opens a snippet whose focus
 * starts at that buddy's latitude.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.map.overlay.FocusFactory
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class FollowListFragmentTest : StubServerTest() {

    /** The user shares the beacon with anna and sends one position. */
    private fun shareWithAnna(username: String, password: String, latitude: Double, longitude: Double) {
        signIn(username, password)
        BuddyBeaconApi(oax, oax.configuration).run {
            setFollowers(listOf("u1")).sync()
            sendPosition(latitude, longitude, System.currentTimeMillis()).sync()
        }
    }

    @Test
    fun listsTheBuddiesIFollowAndOpensOnlyThoseInTheRegionOnTheMap() {
        // Only the first sharer is registered here, so the stub server must already know the
        // second account.
        server.registerUser("dario", "dario-pw", true)
        shareWithAnna("dario", "dario-pw", 46.07, 11.12)
        shareWithAnna("carla", "paganella", 48.14, 11.58)
        // The default user signs back in to see whom they follow.
        signIn()
        val activity = startMainActivity() as MainActivity
        FragmentNavigator.navigate(activity.supportFragmentManager.findFragmentById(R.id.main_container)!!, FragmentNavigator.Page.BUDDYBEACON_VIEW)
        val screen = { activity.supportFragmentManager.findFragmentById(R.id.main_container) }
        awaitMain("the follow list") { screen() is FollowListFragment }
        val snippets = screen()!!.childFragmentManager.findFragmentById(R.id.fragment_container)!!
        // A lambda, so each call reads the rows afresh while the list fills.
        val rows = { (snippets.requireView() as ViewGroup).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } } }
        awaitMain("the two buddies") { rows().size == 2 }
        fun row(name: String) = rows().single { it.text.toString() == name }

        val opened = FragmentNavigator.openedSnippet.value
        row("Carla Rossi").performClick()
        assertEquals(activity.getString(R.string.buddybeacon_alert_buddy_outside_project_region), ShadowToast.getTextOfLatestToast())
        // The same snippet is still opened as before the tap.
        assertSame(opened, FragmentNavigator.openedSnippet.value)

        row("dario").performClick()
        // Still one toast, so the buddy inside the region opened without another one.
        assertEquals(1, ShadowToast.shownToastCount())
        // The focus box's south-west corner sits at the buddy's latitude of 46.07, within 1e-9.
        assertEquals(46.07, FocusFactory.focusFor(FragmentNavigator.openedSnippet.value!!).southWest.latitude, 1e-9)
    }
}
