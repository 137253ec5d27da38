package com.zendelix.showcase.tourpath

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.mapdata.MapDataViewModel
import com.zendelix.showcase.sync.TourHolder
import com.zendelix.showcase.sync.TourSync

/**
 * The map of one tour: [loadTour] loads it (from the user's repository, else from the server)
 * through [TourLoadCallback], which also loads the snippets of the contents along its path. The
 * tour is then shown with its path segments and those snippets; it follows the tour's changes,
 * and its removal takes it off the map.
 */
open class TourPresenter(application: Application) : MapDataViewModel(application) {

    private val tourHolder = TourHolder<Tour>(application)
    private val showTour = Observer<Tour?> { tour -> tour?.let(::show) }

    /** The tour in the repositories, once [loadTour] was called. */
    var tourSync: TourSync? = null
        private set

    /** The tour shown, once it and the snippets along its path are loaded. */
    val tour: LiveData<Tour>
        get() = tourHolder

    init {
        tourHolder.retain()
        tourHolder.observeForever(showTour)
    }

    fun loadTour(ooiId: String) {
        mutableLoadState.value = LoadState.BUSY
        tourSync = TourSync(getApplication(), ooiId, null).also { tourHolder.observeSource(it, TourLoadCallback(tourHolder, this)) }
    }

    /** Takes the tour and the snippets along it off the map. */
    fun clearTourLayers() {
        clearDetailed()
        clearSnippets()
    }

    fun clearTourSegments() = clearSegments()

    fun onTourRemoved() {
        clearTourLayers()
        clearTourSegments()
    }

    private fun show(tour: Tour) {
        setDetailedData(listOf(tour))
        setSegmentData(tour.path?.segments?.associateWith { null })
        setSnippetList(snippets.toList(), null)
    }

    override fun onCleared() {
        tourHolder.removeObserver(showTour)
        tourHolder.release()
        super.onCleared()
    }
}
