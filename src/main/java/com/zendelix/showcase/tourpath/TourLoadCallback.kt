/*
 * Handles the result of loading a tour, using an empty TourHolder to mean "first load". On a first
 * load, a null tour sets the ERROR state. A non-null tour clears the presenter's tour layers and
 * segments. If path segments refer to OOI snippets the presenter does not yet hold, those are
 * fetched asynchronously and the tour is published only afterwards. Once a tour is held, a null
 * delivery counts as removal and a non-null one just replaces the held tour.
 */
package com.zendelix.showcase.tourpath

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.mapdata.MapDataViewModel
import com.zendelix.showcase.sync.TourHolder

/**
 * Invoked after a tour finished loading.
 */
internal class TourLoadCallback(
        private val tourHolder: TourHolder<Tour>,
        private val presenter: TourPresenter,
) : (Tour?) -> Unit {

    override fun invoke(tour: Tour?) {
        // Executed if the tour has just been initially loaded
        if (tourHolder.value == null) {
            if (tour == null) {
                presenter.mutableLoadState.value = MapDataViewModel.LoadState.ERROR
            } else {
                presenter.clearTourLayers()
                presenter.clearTourSegments()

                // Ids of snippets the presenter already holds, with null ids dropped, so only
                // segments whose OOI is missing lead to a fetch.
                val loadedSnippetIds = presenter.snippets.map { snippet -> snippet.id }.mapNotNull { id -> id }

                // Null path, segments, meta or ids are skipped. For example, segments naming ids a
                // and b, with a already loaded, give [b].
                val unloadedSnippetIds = tour.path?.segments?.mapNotNull { segment -> segment?.meta?.ooi?.id }?.filter { id -> !loadedSnippetIds.contains(id) }

                if (!unloadedSnippetIds.isNullOrEmpty()) {
                    // The early return keeps tourHolder.value null until applyLoadedSnippets runs,
                    // so the tour is not published before its snippets exist.
                    tourHolder.sdk.contents().loadOoiSnippets(unloadedSnippetIds).async { result ->
                        applyLoadedSnippets(tour, result)
                    }
                    // The tour is set once the snippets have been loaded
                    return
                } else {
                    presenter.mutableLoadState.value = MapDataViewModel.LoadState.IDLE
                    presenter.mutableFocus.value = MapDataViewModel.MapFocus(tour.bbox)
                }
            }
        } else if (tour == null) {
            // Tour was removed
            presenter.onTourRemoved()
            return
        }

        tourHolder.value = tour
    }

    private fun applyLoadedSnippets(tour: Tour, result: List<OoiSnippet>?) {
        // A null result adds no snippets, but the load still ends as IDLE and the tour is still
        // set.
        result?.apply(presenter.snippets::addAll)
        presenter.mutableLoadState.value = MapDataViewModel.LoadState.IDLE
        presenter.mutableFocus.value = MapDataViewModel.MapFocus(tour.bbox)

        // Prefer the synced tour if one is available
        tourHolder.value = presenter.tourSync?.value ?: tour
    }
}
