/*
 * Drives OoiContributionsModule on MainActivity against the test's server: listing a tour's
 * reviews, questions and tasks, and writing, editing, answering and deleting contributions through
 * ContributionFormFragment. show() navigates to the module and idles the main looper. awaitList()
 * waits until either rows or the empty state are shown, then returns the row titles. send() fills
 * whatever form is the primary navigation fragment, submits it and waits for the module's view to
 * come back before reading the list again. Results are checked on screen, in the requests the
 * server recorded, and by querying related content directly.
 */
package com.zendelix.showcase.modules

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.ActionMenus
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class OoiContributionsModuleTest : StubServerTest() {

    /**
     * Set by show(); every helper below reads these, so each test must call show() first.
     */
    private lateinit var activity: MainActivity
    private lateinit var module: OoiContributionsModule

    /**
     * Wraps the id as a related tour and passes the third argument through unchanged.
     */
    private fun show(type: OoiContributionsModule.ContributionType, ooiId: String) =
        show(OoiContributionsModule.createWithRelatedOoi(type, RelatedOoi(ooiId, OoiType.TOUR), true))

    private fun show(module: OoiContributionsModule) {
        activity = startMainActivity() as MainActivity
        this.module = module
        activity.navigate(module, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches only the module's own view, so it throws while the module has no view, e.g. while a
     * form is on top.
     */
    private fun <T : View> find(id: Int): T = module.requireView().findViewById(id)

    /**
     * After navigation the form or menu becomes the activity's primary navigation fragment;
     * callers cast it and fail if something else is shown.
     */
    private fun shownFragment() = activity.supportFragmentManager.primaryNavigationFragment

    private fun awaitList(): List<String> {
        // Loading is done either when rows exist or when the empty state is visible; reading
        // earlier could return an empty list that is only still loading.
        awaitMain("the contributions") { find<LinearLayout>(R.id.comments_list).childCount > 0 || find<View>(R.id.empty_state).visibility == View.VISIBLE }
        val list = find<LinearLayout>(R.id.comments_list)
        // Maps every row, in display order, to the text of its comment_title.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.comment_title).text.toString() }
    }

    /** Fills the shown form with [text] (and [stars]), sends it and waits for the list again. */
    private fun send(text: String, stars: Float? = null): List<String> {
        // The cast fails if the form was not opened before calling send().
        val form = shownFragment() as ContributionFormFragment
        // Stars are set only when given, so an edit without stars keeps the rating already in the
        // form.
        stars?.let { form.requireView().findViewById<RatingView>(R.id.contribution_rating).rating = it }
        form.requireView().findViewById<EditText>(R.id.contribution_text).setText(text)
        form.requireView().findViewById<View>(R.id.contribution_send).performClick()
        // Submitting closes the form and recreates the module's view; find() needs that view
        // before the list can be read.
        awaitMain("the list again") { module.view != null }
        return awaitList()
    }

    /**
     * Asks the server directly and synchronously, independent of what the screen shows.
     */
    private fun related(id: String, type: RelatedQuery.Type) = oax.contents().loadRelated(RelatedQuery.builder().id(id).type(type).build()).sync()

    private fun clickOnRow(button: Int) {
        // Only the first row is used: each test works on a single contribution at the top of the
        // list.
        find<LinearLayout>(R.id.comments_list).getChildAt(0).findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aReviewIsWrittenChangedAndDeleted() {
        signIn()
        show(OoiContributionsModule.ContributionType.REVIEWS, "1003")
        awaitList()
        find<View>(R.id.fab_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Clear water"), send("Clear water", 4f))

        clickOnRow(R.id.comment_edit)
        val text = (shownFragment() as ContributionFormFragment).requireView().findViewById<EditText>(R.id.contribution_text)
        // The edit form fills its text asynchronously from the stored review, so typing before
        // that would be overwritten.
        awaitMain("the review's text") { text.text.toString() == "Clear water" }
        assertEquals(listOf("Cold water"), send("Cold water"))
        // The edit was sent without stars, yet the last POST still carries 4.0 from the first
        // send, so editing keeps the rating.
        assertTrue(server.requests().last { it.method == "POST" }.body.contains("\"rating\":4.0"))

        clickOnRow(R.id.comment_delete)
        awaitMain("the review gone") { find<LinearLayout>(R.id.comments_list).childCount == 0 }
        // Confirms the deletion on the server, not only on screen.
        assertEquals(0, related("1003", RelatedQuery.Type.REVIEWS).size)
    }

    @Test
    fun aQuestionIsAskedAndAnswered() {
        signIn()
        show(OoiContributionsModule.ContributionType.QUESTIONS, "1004")
        awaitList()
        find<View>(R.id.fab_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Is it open?"), send("Is it open?"))

        clickOnRow(R.id.comment_answer)
        send("Yes, all year")
        // single() fails unless exactly one question exists; the answer is then stored as related
        // content of that question's id.
        val question = related("1004", RelatedQuery.Type.QUESTIONS).single()
        assertEquals(listOf("Yes, all year"), related(question.id, RelatedQuery.Type.QUESTIONS).map { it.title })
    }

    @Test
    fun showsTheReviewsOfTheTourNewestFirst() {
        show(OoiContributionsModule.ContributionType.REVIEWS, "1001")
        assertEquals(context.getString(R.string.contribution_reviews), find<Toolbar>(R.id.toolbar).title)
        // The two reviews come back newest first.
        assertEquals(listOf("Quiet in the morning", "Red water in August"), awaitList())
        // The list is loaded from the related endpoint of the tour given to show().
        assertEquals("/api/v2/project/showcase/contents/1001/related", server.requests().last { it.path.endsWith("/related") }.path)
    }

    @Test
    fun anEmptyListShowsTheEmptyState() {
        show(OoiContributionsModule.ContributionType.QUESTIONS, "1002")
        // No questions give an empty list, and the empty state invites the first question.
        assertEquals(emptyList<String>(), awaitList())
        assertEquals(context.getString(R.string.contribution_firstQuestion_title), find<TextView>(R.id.empty_text).text.toString())
    }

    @Test
    fun premiumContentWithoutAccessOffersNoContribution() {
        signIn()
        // A tour snippet whose premium block denies the user access.
        val snippet = ObjectMappers.getSharedMapper().readValue(
            """{"id": "1001", "type": "tour", "title": "Lago di Tovel loop", "meta": {"premium": {"userAccess": false}}}""", OoiSnippet::class.java)
        show(OoiContributionsModule.create(OoiContributionsModule.ContributionType.REVIEWS, snippet))
        // Both reviews are still listed, but the add button and the rating row are hidden.
        assertEquals(2, awaitList().size)
        assertEquals(View.GONE, find<View>(R.id.fab_add).visibility)
        assertEquals(View.GONE, find<View>(R.id.rating_layout).visibility)
    }

    @Test
    fun starsOnTheOwnReviewOpenItsForm() {
        signIn()
        show(OoiContributionsModule.ContributionType.REVIEWS, "1001")
        val stars = find<RatingView>(R.id.rating_view)
        // Waits until the user's own 5-star review is loaded into the rating view; with an own
        // review the add button is hidden.
        awaitMain("the own review") { stars.rating == 5f }
        assertEquals(View.GONE, find<View>(R.id.fab_add).visibility)

        // Simulates the user moving the stars from 5 to 3, with fromUser true.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 3f, true)
        shadowOf(Looper.getMainLooper()).idle()
        val form = shownFragment() as ContributionFormFragment
        // The form edits the own review's id and carries the new rating: 3f arrives as 3.0.
        assertEquals("5002", form.requireArguments().getString("id"))
        assertEquals(3.0, form.requireArguments().getDouble("rating"), 0.0)
    }

    @Test
    fun anInspectionIsWrittenFromTheTaskMenu() {
        signIn()
        show(OoiContributionsModule.ContributionType.TASKS, "1001")
        awaitList()
        find<View>(R.id.fab_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // For tasks, the add button opens an action menu instead of a form.
        val menu = shownFragment() as ActionMenus
        val items = menu.requireView() as LinearLayout
        (0 until items.childCount).map { items.getChildAt(it) }.filterIsInstance<StandardButton>()
            .first { it.text == context.getString(R.string.task_new_inspection) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownFragment() is OoiTaskFragment)
        assertEquals(listOf("Fallen tree"), send("Fallen tree"))
        // The inspection is posted with the inspection category.
        assertTrue(server.requests().last { it.method == "POST" }.body.contains("\"category\":\"inspection\""))
    }
}
