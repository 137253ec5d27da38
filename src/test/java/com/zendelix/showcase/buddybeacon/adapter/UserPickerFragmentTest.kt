/*
 * Exercises the user picker against the stub server. Before each test, the signed-in user already
 * has u2 as a follower, and the picker is opened in the main activity with a listener that records
 * every list of ids it hands back. A search types into the EditText inside the SearchToolbar and
 * waits until the suggestion list has laid out the expected number of rows. The tests cover
 * picking a found user, refusing one who already follows, and emptying the list with a blank
 * search.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.views.SearchToolbar
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class UserPickerFragmentTest : StubServerTest() {

    /**
     * One entry per onBuddiesPicked call, so an extra or missing call changes the list.
     */
    private val picked = mutableListOf<List<String>?>()
    private lateinit var activity: MainActivity

    @Before
    fun showThePicker() {
        signIn()
        // u2 is made a follower first, so the picker has an existing follower to refuse.
        BuddyBeaconApi(oax, oax.configuration).setFollowers(listOf("u2")).sync()
        activity = startMainActivity() as MainActivity
        activity.navigate(UserPickerFragment.newInstance().apply {
            setListener(object : UserPickerFragment.PickListener {
                override fun onBuddiesPicked(buddyIds: List<String>?) { picked.add(buddyIds) }
            })
        }, null)
        awaitMain("the picker") { activity.supportFragmentManager.findFragmentById(R.id.main_container) is UserPickerFragment }
    }

    /** Types the text into the search bar and waits for the users the server found. */
    private fun search(text: String, found: Int): RecyclerView {
        val bar = activity.findViewById<SearchToolbar>(R.id.search_view)
        (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<EditText>().single().setText(text)
        val list = activity.findViewById<RecyclerView>(R.id.suggestion_list)
        // Measure and layout run on every poll, because the results arrive asynchronously and rows
        // only exist after a layout pass.
        awaitMain("$found users for $text") {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            // The check on the first row's name keeps an earlier result list of the same size from
            // passing; found == 0 skips it, since an empty list has no row 0.
            list.adapter!!.itemCount == found && list.childCount == found && (found == 0 || name(list, 0).contains(text, ignoreCase = true))
        }
        return list
    }

    private fun name(list: ViewGroup, row: Int) = list.getChildAt(row).findViewById<TextView>(R.id.user_name).text.toString()

    @Test
    fun findsTheUsersByNameAndHandsThePickedIdsBack() {
        val list = search("ross", 1)
        assertEquals("Carla Rossi", name(list, 0))
        list.getChildAt(0).performClick()
        // Tapping the row adds its id, u3, to the adapter's selection.
        assertEquals(listOf("u3"), list.adapter.let { (it as UserPickerAdapter).getSelectedIds() })

        activity.findViewById<View>(R.id.done_button).performClick()
        awaitMain("the picker closed") { activity.supportFragmentManager.findFragmentById(R.id.main_container) !is UserPickerFragment }
        // Done closes the picker and hands the selection to the listener exactly once.
        assertEquals(listOf(listOf("u3")), picked)
    }

    @Test
    fun refusesAnExistingFollowerWithADialog() {
        val list = search("bruno", 1)
        // The user found here is u2, the existing follower set up before the test.
        list.getChildAt(0).findViewById<CheckBox>(R.id.check_box).performClick()
        awaitMain("the dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }

        // The box is not left checked, and only the dialog explaining the refusal appears.
        assertFalse(list.getChildAt(0).findViewById<CheckBox>(R.id.check_box).isChecked)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(activity.getString(R.string.buddybeacon_remove_follower_description),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        activity.findViewById<View>(R.id.done_button).performClick()
        // Done then hands back an empty list rather than null.
        assertEquals(listOf(emptyList<String>()), picked)
    }

    @Test
    fun aBlankSearchClearsTheList() {
        val list = search("ross", 1)
        search("", 0)
        // The same RecyclerView object now has no rows.
        assertNull(list.getChildAt(0))
    }
}
