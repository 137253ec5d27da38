/*
 * Robolectric tests for ThreeColumnTeaserView, created with a fully set-up MainActivity as its
 * context. The first test fills the title, two teasers, the additional text and the action button
 * through the view's setters, then reads the inflated child views back by id and clicks them. The
 * second test moves the view through its loading states and checks that the content and loading
 * views swap visibility. Clicks are recorded in a shared list or counter, so the assertions also
 * show which listener each click reached.
 */
package com.zendelix.showcase.framework.views

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zendelix.showcase.MainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThreeColumnTeaserViewTest {

    /**
     * Each test instance builds its own MainActivity; the view under test is never added to it,
     * only created with it as context.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showsTheTeasersAndReportsTaps() {
        val view = ThreeColumnTeaserView(activity)
        val taps = mutableListOf<String>()
        view.setTitle("Around you")
        // The second teaser is never set; only the first and third are filled and checked.
        view.setFirstTeaser("Tours", "12 nearby") { taps += "first" }
        view.setThirdTeaser("Huts", "3 open") { taps += "third" }
        view.setAdditionalTextOrHide("Updated today")
        view.setButtonAction("Show all") { taps += "button" }

        assertEquals("Around you", view.findViewById<TextView>(R.id.three_column_teaser_title).text.toString())
        assertEquals("12 nearby", view.findViewById<TextView>(R.id.three_column_teaser_first_text).text.toString())
        assertEquals("Huts", view.findViewById<TextView>(R.id.three_column_teaser_third_title).text.toString())
        assertEquals("Updated today", view.findViewById<TextView>(R.id.three_column_teaser_additional_string).text.toString())
        view.firstIcon.performClick()
        view.thirdIcon.performClick()
        view.findViewById<Button>(R.id.three_column_teaser_action_button).performClick()
        // The list keeps the click order above, so a listener wired to the wrong icon or button
        // makes this comparison fail.
        assertEquals(listOf("first", "third", "button"), taps)

        // Passing null hides the additional text entirely (GONE, not INVISIBLE) rather than
        // showing an empty string.
        view.setAdditionalTextOrHide(null)
        assertEquals(View.GONE, view.findViewById<View>(R.id.three_column_teaser_additional_string).visibility)
    }

    @Test
    fun loadingStatesReplaceTheContentAndOfferReload() {
        val view = ThreeColumnTeaserView(activity)
        var reloads = 0
        // The listener is set before any state is chosen; the counter below shows that the loading
        // view's reload button forwards to it exactly once.
        view.setLoadingStateOnReloadClickListener { reloads++ }
        val content = view.findViewById<View>(R.id.content_container)
        val loading = view.findViewById<LoadingStateView>(R.id.loading_state)

        view.setProgressState(LoadingStateView.LoadingState.BUSY)
        assertEquals(View.GONE, content.visibility)
        assertEquals(View.VISIBLE, loading.visibility)

        view.setProgressState(LoadingStateView.LoadingState.ERRONEOUS)
        loading.findViewById<Button>(R.id.loading_state_reload_button).performClick()
        assertEquals(1, reloads)

        // Going back to IDLE must show the content again and hide the loading view.
        view.setProgressState(LoadingStateView.LoadingState.IDLE)
        assertEquals(View.VISIBLE, content.visibility)
        assertEquals(View.GONE, loading.visibility)
    }
}
