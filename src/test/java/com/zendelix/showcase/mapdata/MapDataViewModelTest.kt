/*
 * Tests MapDataViewModel, which holds the map's overlay data, the selected snippet, the camera
 * focus and a BUSY/IDLE load state, against the stub server. A tapped point first becomes a
 * coordinate snippet and is then replaced by the address the server resolves; without network it
 * keeps the coordinate title, and suggestions are used as they are. Other tests cover which
 * selection wins when loads overlap, when the focus moves and how often observers get it, how
 * lists and details are merged, and which snippets get markers.
 */
package com.zendelix.showcase.mapdata

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.showcase.mapdata.MapDataViewModel.LoadState
import com.zendelix.showcase.sync.TestOwner
import com.zendelix.showcase.sync.awaitValue
import com.zendelix.showcase.sync.startMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapDataViewModelTest : StubServerTest() {

    /**
     * Destroyed after each test so its observers do not outlive it.
     */
    private val owner = TestOwner()
    /**
     * Used as the point of the "2001" hut suggestion in several tests.
     */
    private val tuckett = ApiLocation(46.187, 10.873)

    private fun viewModel(): MapDataViewModel =
        ViewModelProvider(startMainActivity())[MapDataViewModel::class.java]

    /**
     * Each test snippet takes its id as its title; the point may be null.
     */
    private fun snippet(id: String, point: ApiLocation?) = OoiSnippet.builder().id(id).title(id).point(point).build()

    @After
    fun endOwner() = owner.destroy()

    @Test
    fun aTappedPointGetsItsCoordinatesThenItsAddressAndAMarker() {
        val viewModel = viewModel()
        val point = ApiLocation(46.231, 10.829)

        viewModel.addContextualSnippet(point)

        // BUSY is set inside the call, before any server answer arrives.
        assertEquals(LoadState.BUSY, viewModel.loadState.value)
        viewModel.loadState.awaitValue(owner) { it == LoadState.IDLE }
        val selected = viewModel.selectedSnippet!!
        // The title comes from the stub server's answer for this point.
        assertEquals("38086 Madonna di Campiglio", selected.title)
        assertEquals(point, viewModel.focus.value!!.center)
        assertEquals(point, viewModel.overlayData.awaitValue(owner) { true }!!.snippetOverlays!![selected]!!.single().point)
        // The coordinate request must carry the tapped latitude as its query value.
        assertEquals("46.231", server.requests().last { it.path.endsWith("/coordinate/convert") }.query["lat"])
    }

    @Test
    fun withoutNetworkATappedPointKeepsItsCoordinatesAndASuggestionIsNotLoaded() {
        val viewModel = viewModel()
        val before = server.requests().size
        // Clearing the active network makes the app see no connection for the rest of the test.
        @Suppress("DEPRECATION")
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        viewModel.addContextualSnippet(ApiLocation(46.231, 10.829))
        viewModel.loadState.awaitValue(owner) { it == LoadState.IDLE }
        // With no network the title stays the coordinates with five decimals: 46.231 becomes
        // "46.23100".
        assertEquals("46.23100, 10.82900", viewModel.selectedSnippet!!.title)

        viewModel.selectOoiSuggestion(OoiSuggestion("2001", "Tuckett hut", tuckett, null))
        assertEquals(LoadState.IDLE, viewModel.loadState.value)
        assertEquals("Tuckett hut", viewModel.selectedSnippet!!.title)
        // Only requests made after the network went away are checked; none may be a reverse lookup
        // or a content load for 2001.
        assertFalse(server.requests().drop(before).any { it.path.endsWith("/reverse") || it.path.endsWith("/contents/2001") })
    }

    @Test
    fun aSelectedOoiSuggestionIsReplacedByItsLoadedSnippetUnlessAnotherWasSelected() {
        val viewModel = viewModel()

        viewModel.selectOoiSuggestion(OoiSuggestion("2001", "Tuckett hut", tuckett, null))
        // BUSY while the hut's content loads; meanwhile the focus box is built around the
        // suggestion's point.
        assertEquals(LoadState.BUSY, viewModel.loadState.value)
        assertEquals(tuckett, viewModel.focus.value!!.box!!.northEast)
        viewModel.loadState.awaitValue(owner) { it == LoadState.IDLE }
        // The loaded snippet's title replaces the suggestion's own title.
        assertEquals("Rifugio Tuckett", viewModel.selectedSnippet!!.title)

        viewModel.selectOoiSuggestion(OoiSuggestion("2003", "Pedrotti hut", ApiLocation(46.175, 10.885), null))
        // The coordinate suggestion is chosen while Pedrotti's content is still loading; that
        // content must not replace the newer selection when it arrives.
        viewModel.selectCoordinateSuggestion(CoordinateSuggestion("46.1, 11.0", ApiLocation(46.1, 11.0)))
        viewModel.loadState.awaitValue(owner) { it == LoadState.IDLE }
        assertEquals("46.1, 11.0", viewModel.selectedSnippet!!.title)
        assertEquals(ApiLocation(46.1, 11.0), viewModel.focus.value!!.center)
    }

    @Test
    fun theFocusMovesToTheBoxOnlyWhenTheMapWasEmptyAndReachesItsObserverOnce() {
        val viewModel = viewModel()
        val focusEvents = mutableListOf<MapDataViewModel.MapFocus>()
        // A second observer is added later; since it receives nothing, the single event shows each
        // focus change is delivered once and not replayed.
        viewModel.focus.observe(owner) { focusEvents += it }
        val first = BoundingBox(46.0, 10.0, 46.5, 11.0)

        viewModel.setSnippetList(listOf(snippet("a", tuckett)), first)
        // The map already holds snippets, so this box does not move the focus even though the list
        // is replaced.
        viewModel.setSnippetList(listOf(snippet("b", tuckett)), BoundingBox(45.0, 9.0, 45.5, 9.5))
        // Appended to the current list, even though this snippet has no point.
        viewModel.addSnippetList(listOf(snippet("c", null)))
        viewModel.focus.observe(owner) { focusEvents += it }

        assertEquals(1, focusEvents.size)
        assertSame(first, focusEvents.single().box)
        // The second set replaced "a", and "c" was appended after "b".
        assertEquals(listOf("b", "c"), viewModel.overlayData.awaitValue(owner) { true }!!.snippetOverlays!!.keys.map { it.id })
        viewModel.clearAll()
        // After clearAll the map is empty again, so this box moves the focus and makes the second
        // event.
        viewModel.setSegmentData(emptyMap(), first)
        assertEquals(2, focusEvents.size)
    }

    @Test
    fun addedDetailsJoinTheShownOnes() {
        val viewModel = viewModel()
        viewModel.setDetailedData(listOf(Image("a", "A")))
        viewModel.addDetailedList(listOf(Image("b", "B")))
        // Added details come after those already shown, in order.
        assertEquals(listOf("a", "b"), viewModel.overlayData.awaitValue(owner) { true }!!.detailedOverlays!!.keys.map { it.id })
    }

    @Test
    fun onlyTheSelectedSnippetGetsFreshMarkersAndASnippetWithoutPointIsNotSelected() {
        val viewModel = viewModel()
        val shown = snippet("a", tuckett)
        viewModel.setSnippetList(listOf(shown, snippet("b", tuckett)), null)

        // The snippet is selected without moving the focus, so the focus stays null.
        viewModel.addContextualSnippet(shown, moveFocus = false)
        // A snippet without a point is not selected; "a" stays selected.
        viewModel.addContextualSnippet(snippet("c", null))

        val overlays = viewModel.overlayData.awaitValue(owner) { true }!!.snippetOverlays!!
        // Only the selected snippet maps to markers; the others map to null.
        assertEquals("a", overlays.filterValues { it != null }.keys.single().id)
        assertNull(viewModel.focus.value)
        assertSame(shown, viewModel.selectedSnippet)
    }
}
