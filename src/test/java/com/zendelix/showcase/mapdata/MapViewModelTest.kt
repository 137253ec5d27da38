/*
 * Tests MapViewModel's map contents against the stub server's fixtures. Updating the zoom and the
 * visible bounds loads the tours and POIs inside them, and the visible categories follow the
 * loaded objects. It also checks that the map features list the project's layers and gain an
 * account layer after sign-in, and that the search results come from the app-wide SearchResults
 * LiveData.
 */
package com.zendelix.showcase.mapdata

import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.architecture.model.OfflineStateEvent
import com.zendelix.showcase.architecture.model.SearchResult
import com.zendelix.showcase.architecture.sync.SearchResults
import com.zendelix.showcase.sync.TestOwner
import com.zendelix.showcase.sync.awaitValue
import com.zendelix.showcase.sync.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MapViewModelTest : StubServerTest() {

    private val owner = TestOwner()

    private fun viewModel(): MapViewModel = ViewModelProvider(startMainActivity())[MapViewModel::class.java]

    @Test
    fun theMapShowsTheToursAndPoisInsideTheVisibleBoundsWithTheirCategories() {
        val viewModel = viewModel()
        val objects = viewModel.mapObjects

        // The bounds, given north, east, south, west, span 46.17 to 46.2 N and 10.86 to 10.9 E.
        viewModel.updateBounds(12.0, LatLngBounds.from(46.2, 10.9, 46.17, 10.86))

        val data = objects.awaitValue(owner) { it != null }!!
        assertEquals(listOf("1002", "2001", "2003"), data.objects.map { it.id })
        // Each category appears once, in this order.
        assertEquals(listOf(OfflineStateEvent.Item("hiking", false), OfflineStateEvent.Item("hut", false)), viewModel.getVisibleCategories())
    }

    @Test
    fun movedBoundsLeaveTheObjectsOutsideThemAndTheirCategoriesOut() {
        val viewModel = viewModel()
        val objects = viewModel.mapObjects
        viewModel.updateBounds(12.0, LatLngBounds.from(46.2, 10.9, 46.17, 10.86))
        objects.awaitValue(owner) { it != null }

        viewModel.updateBounds(13.0, LatLngBounds.from(46.31, 11.08, 46.26, 11.03))

        // The earlier result is still the value, so the wait is for the emission carrying the new
        // zoom.
        val data = objects.awaitValue(owner) { it?.zoom == 13.0 }!!
        assertEquals(listOf("2002", "2004"), data.objects.map { it.id })
        // The categories of the objects now outside the bounds are no longer listed.
        assertEquals(listOf(OfflineStateEvent.Item("castle", false)), viewModel.getVisibleCategories())
    }

    @Test
    fun theMapFeaturesAreTheProjectsLayersAndALoginAddsTheAccountLayer() {
        val features = viewModel().getMapFeatures()
        assertEquals(listOf("summer", "winter"), features.awaitValue(owner) { it != null }!!.layers)

        assertTrue(signIn().isSuccess)

        // The account layer is added after the project layers; the wait is for the third layer to
        // arrive.
        assertEquals(listOf("summer", "winter", "account-a1"), features.awaitValue(owner) { it?.layers?.size == 3 }!!.layers)
    }

    @Test
    fun theSearchResultsAreTheAppsLatestSearch() {
        val viewModel = viewModel()
        val result = SearchResult("castel", emptyList<OoiSnippet>())

        // Set directly on the shared instance; assertSame shows the view model returns that same
        // LiveData content and not a copy.
        SearchResults.getInstance(viewModel.getApplication()).value = result

        assertSame(result, viewModel.getSearchResults().value)
    }
}
