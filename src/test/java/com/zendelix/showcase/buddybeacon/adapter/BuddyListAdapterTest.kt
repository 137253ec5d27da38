/*
 * Checks BuddyListAdapter without a server: given two buddies, it shows an add tile first and then
 * one tile per buddy, and it reports taps through its ItemListener. The adapter takes a plain
 * BaseFragment placed in the main activity's container. Its RecyclerView is measured and laid out
 * by hand so that view holders exist to inspect. Taps are recorded in order, so the last assertion
 * also shows which callback each tap reached.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.objects.buddybeacon.Buddy
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuddyListAdapterTest {

    @Test
    fun showsAnAddTileThenTheFollowersWithTheirRemoveButton() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val fragment = BaseFragment()
            // commitNow attaches the fragment immediately, before the adapter is built with it.
            activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()
            val taps = mutableListOf<String?>()
            val adapter = BuddyListAdapter(fragment).apply {
                setListener(object : BuddyListAdapter.ItemListener {
                    override fun onAddClicked() { taps.add("add") }
                    override fun onBuddyClicked(buddyId: String?) { taps.add(buddyId) }
                })
                setBuddies(listOf(Buddy("u7", "Carla", "Rossi"), Buddy("u8", "Dario", "Neri")))
            }
            val list = RecyclerView(activity).apply {
                // Three columns fit the add tile and both buddies in one row.
                layoutManager = GridLayoutManager(activity, 3)
                this.adapter = adapter
            }
            activity.findViewById<android.view.ViewGroup>(R.id.main_container).addView(list)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)

            // One add tile plus two buddies makes three children.
            assertEquals(3, list.childCount)
            fun tile(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
            assertEquals("Add people", tile(0).findViewById<TextView>(R.id.follower_first_name).text.toString())
            // The add tile has no remove button.
            assertEquals(View.GONE, tile(0).findViewById<View>(R.id.remove_btn_view).visibility)
            assertEquals("Dario", tile(2).findViewById<TextView>(R.id.follower_first_name).text.toString())
            assertEquals("Neri", tile(2).findViewById<TextView>(R.id.follower_last_name).text.toString())

            tile(0).performClick()
            tile(2).findViewById<View>(R.id.remove_btn).performClick()
            // The add tile reports through onAddClicked, while the remove button on a buddy's tile
            // reports that buddy's id, u8, through onBuddyClicked.
            assertEquals(listOf("add", "u8"), taps)
        }
    }
}
