/*
 * Drives TourPresenter through loadTour against the stub server and checks what it publishes: the
 * load state, the tour, the map focus, and overlays built from the tour's path and the snippets
 * along it. Each presenter comes from a newly started main activity, so tests, and two presenters
 * in one test, share no view model state. Snippet loading is checked through the stub server's
 * request log, filtered to requests for the snippet display.
 */
package com.zendelix.showcase.tourpath

import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.mapdata.MapDataViewModel.LoadState
import com.zendelix.showcase.sync.TestOwner
import com.zendelix.showcase.sync.awaitValue
import com.zendelix.showcase.sync.startMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class TourLoadCallbackTest : StubServerTest() {

    private val owner = TestOwner()

    /**
     * startMainActivity clears the cached view model factory first, so each call yields a new
     * activity with its own presenter.
     */
    private fun presenter(): TourPresenter = ViewModelProvider(startMainActivity())[TourPresenter::class.java]

    /**
     * Keeps only requests with display=snippet and reduces each to its last path element, so a
     * path ending in /contents/2003 gives 2003.
     */
    private fun snippetRequests() = server.requests().filter { it.query["display"] == "snippet" }.map { it.path.substringAfterLast("/") }

    @After
    fun endOwner() = owner.destroy()

    @Test
    fun aTourFromTheServerIsShownWithTheSnippetsAlongItsPath() {
        val presenter = presenter()

        presenter.loadTour("1002")

        // Checked right after loadTour, before any looper step, so BUSY must be set synchronously.
        assertEquals(LoadState.BUSY, presenter.loadState.value)
        val tour = presenter.tour.awaitValue(owner) { it != null }!!
        assertEquals(LoadState.IDLE, presenter.loadState.value)
        assertEquals(46.185, presenter.focus.value!!.box!!.northEast.latitude, 1e-9)
        val overlays = presenter.overlayData.awaitValue(owner) { it?.detailedOverlays != null }!!
        assertEquals("Brenta traverse", overlays.detailedOverlays!!.keys.single().title)
        assertEquals(tour.path.segments, overlays.segmentOverlays!!.keys.toList())
        assertEquals(setOf("Rifugio Tuckett", "Rifugio Pedrotti"), overlays.snippetOverlays!!.keys.map { it.title }.toSet())
    }

    @Test
    fun onlyTheMissingSegmentSnippetsAreLoaded() {
        val presenter = presenter()
        // With 2001 already in the presenter's list, only 2003, the other snippet on the path,
        // should be requested.
        presenter.snippets += OoiSnippet.builder().id("2001").title("Tuckett").build()

        presenter.loadTour("1002")
        presenter.tour.awaitValue(owner) { it != null }

        assertEquals("2003", snippetRequests().last())
        assertEquals(setOf("2001", "2003"), presenter.snippets.map { it.id }.toSet())
    }

    @Test
    fun aTourWithoutPathIsShownAtOnceAndAnUnknownTourIsALoadError() {
        val before = snippetRequests().size
        val presenter = presenter()

        presenter.loadTour("1001")
        presenter.tour.awaitValue(owner) { it != null }
        assertEquals(LoadState.IDLE, presenter.loadState.value)
        // An unchanged count shows that a tour without a path triggers no snippet request.
        assertEquals(before, snippetRequests().size)

        // A second presenter, so the first one's state cannot mask the error.
        val unknown = presenter()
        unknown.loadTour("9999")
        assertEquals(LoadState.ERROR, unknown.loadState.awaitValue(owner) { it == LoadState.ERROR })
        assertNull(unknown.tour.value)
    }

    @Test
    fun aRemovedTourLeavesTheMap() {
        signIn() // a guest's start logs out, which wipes the repositories
        val own = ObjectMappers.getSharedMapper().readValue(
            """{"id":"t9","title":"Own loop","bbox":{"southWest":{"latitude":46.0,"longitude":11.0},"northEast":{"latitude":46.1,"longitude":11.1}}}""",
            Tour::class.java)
        RepositoryManager.instance(context).tours.update(own)
        val presenter = presenter()
        presenter.loadTour("t9")
        presenter.overlayData.awaitValue(owner) { it?.detailedOverlays != null }

        // Wiping the repositories clears the overlays, while the presenter keeps its last tour and
        // reports no error.
        RepositoryManager.instance(context).safeReset()

        val overlays = presenter.overlayData.awaitValue(owner) { it?.detailedOverlays == null }!!
        assertNull(overlays.segmentOverlays)
        assertEquals("Own loop", presenter.tour.value!!.title)
        assertFalse(presenter.loadState.value == LoadState.ERROR)
    }
}
