/*
 * Tests the latest-tour card on My Page, binding it with a parsed `OoiDetailed` or with null.
 * Every tap goes to a `SnippetListener`, which records the action together with the bound object's
 * id. With no object, the snippet is hidden and the two buttons offer the planner and the
 * recorder. A recorded track shows "Done on", an edit action and a share action. A tour's buttons
 * and subtitle depend on `path.meta.inputType`: GPX gives "Edit tour", while ROUTED gives "Planned
 * on" plus share and start. The tests compare the recorded list, so the order of clicks decides
 * the expected order of actions.
 */
package com.zendelix.showcase.community.latesttour

import android.view.View
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.showcase.offline.OfflineManager
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** My Page's latest tour card: the tour or track with its actions, or the shortcuts when there is none. */
@RunWith(RobolectricTestRunner::class)
class MyPageLatestTourSnippetViewTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own activity, view
     * and empty action list.
     */
    private val activity = startMainActivity()
    private val view = MyPageLatestTourSnippetView(activity, Robolectric.buildAttributeSet().build())
    /**
     * Each entry pairs an action with the id of the object it was fired for, or null when nothing
     * is bound.
     */
    private val actions = mutableListOf<Pair<SnippetAction, String?>>()

    init {
        // The listener is registered once at construction and stays for every bind in the test.
        view.setListener(object : SnippetListener {
            override fun onAction(action: SnippetAction, detailed: OoiDetailed?) {
                actions += action to detailed?.id
            }
        })
    }

    /**
     * A null JSON string binds null, which is the "no tour yet" case. Otherwise Jackson parses the
     * string into an `OoiDetailed` first.
     */
    private fun bind(json: String?) = view.bind(OAX(activity.application), OAGlide.with(activity), DataFormatter.create(activity),
        json?.let { ObjectMapper().readValue(it, OoiDetailed::class.java) })

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the snippet, then the first button, then the second. The expected action lists in the
     * tests follow this same order.
     */
    private fun tapAll() = listOf(R.id.latest_tour_ooi_snippet, R.id.latest_tour_first_button, R.id.latest_tour_second_button)
        .forEach { view.findViewById<View>(it).performClick() }

    @Test
    fun withoutATourItOffersThePlannerAndTheRecorder() {
        bind(null)

        assertEquals(View.GONE, view.findViewById<View>(R.id.latest_tour_ooi_snippet).visibility)
        assertEquals("Tour planner", text(R.id.latest_tour_first_button))
        assertEquals("Record a track", text(R.id.latest_tour_second_button))
        view.findViewById<View>(R.id.latest_tour_first_button).performClick()
        view.findViewById<View>(R.id.latest_tour_second_button).performClick()
        // With nothing bound, both actions arrive with a null id.
        assertEquals(listOf(SnippetAction.NAVIGATE_TO_TOUR_PLANNER to null, SnippetAction.NAVIGATE_TO_TRACK_RECORDER to null), actions)
    }

    @Test
    fun aRecordedTrackIsDoneAndCanBeEditedOrShared() {
        // Writes a file named after the track id into the offline content directory before
        // binding. This is the case in which the download image is expected to show.
        File(OfflineManager.contentDirectory(activity), "tr1").apply { parentFile!!.mkdirs() }.writeText("{}")
        bind("""{"id": "tr1", "type": "track", "title": "Morning run", "meta": {"workflowState": "PUBLISHED", "timestamp": {"createdAt": "2024-05-03T10:00:00Z"}}}""")

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.latest_tour_ooi_snippet).visibility)
        assertTrue(text(R.id.latest_tour_sub).startsWith("Done on "))
        // This track is PUBLISHED and shows no lock. The GPX tour below has no `workflowState` and
        // shows one.
        assertEquals(View.GONE, view.findViewById<View>(R.id.latest_tour_ooi_snippet_lock_image).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.latest_tour_ooi_snippet_download_image).visibility)
        tapAll()
        assertEquals(listOf(SnippetAction.OPEN_OOI, SnippetAction.EDIT_TRACK, SnippetAction.SHARE_OOI).map { it to "tr1" }, actions)
    }

    @Test
    fun anImportedTourIsEditedAsATour() {
        // The tour has an empty timestamp and no title. Only `inputType` GPX drives the expected
        // "Edit tour" button.
        bind("""{"id": "t2", "type": "tour", "meta": {"timestamp": {}}, "path": {"meta": {"inputType": "GPX"}}}""")

        assertEquals("Edit tour", text(R.id.latest_tour_first_button))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.latest_tour_ooi_snippet_lock_image).visibility)
        view.findViewById<View>(R.id.latest_tour_first_button).performClick()
        assertEquals(listOf(SnippetAction.EDIT_TOUR to "t2"), actions)
    }

    @Test
    fun aPlannedTourIsSharedOrStarted() {
        // A ROUTED path with a creation date is shown as planned, and its second button reads
        // "Start".
        bind("""{"id": "t1", "type": "tour", "title": "Lake loop", "meta": {"workflowState": "PUBLISHED", "timestamp": {"createdAt": "2024-05-03T10:00:00Z"}}, "path": {"meta": {"inputType": "ROUTED"}}}""")

        assertTrue(text(R.id.latest_tour_sub).startsWith("Planned on "))
        assertEquals("Start", text(R.id.latest_tour_second_button))
        tapAll()
        assertEquals(listOf(SnippetAction.OPEN_OOI, SnippetAction.SHARE_OOI, SnippetAction.START_NAVIGATION).map { it to "t1" }, actions)
    }
}
