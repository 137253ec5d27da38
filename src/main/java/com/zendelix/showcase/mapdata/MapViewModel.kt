/*
 * Gives the map screen shared sources for filtered map objects, map features and search results,
 * each obtained on first access. The map object store and the map feature source are retained once
 * when first fetched and released in onCleared; search results are fetched but not retained.
 * Reloads, bound updates and category queries act only on a store that already exists, so they do
 * nothing before the matching getter has run.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.showcase.architecture.model.OfflineStateEvent
import com.zendelix.showcase.architecture.model.SearchResult
import com.zendelix.showcase.sync.ContentFilterStore
import com.zendelix.showcase.architecture.sync.MapFeatures
import com.zendelix.showcase.architecture.sync.SearchResults
import com.zendelix.showcase.geo.BoundingBoxConverter
import com.zendelix.showcase.map.features.MapFeatureData
import com.zendelix.showcase.map.objects.MapData

class MapViewModel(application: Application) : AndroidViewModel(application) {
    private var mapObjectStore: ContentFilterStore? = null
    private var mapFeatures: MapFeatures? = null
    private var searchResults: SearchResults? = null

    /**
     * The first read fetches the shared store and retains it; later reads return the same
     * instance.
     */
    val mapObjects: LiveData<MapData>
        get() {
            if (mapObjectStore == null) {
                mapObjectStore = ContentFilterStore.getInstance(getApplication())
                mapObjectStore?.retain()
            }

            // This cast cannot fail, because the field was assigned above if it was null.
            return mapObjectStore as ContentFilterStore
        }

    fun getMapFeatures(): LiveData<MapFeatureData> {
        if (mapFeatures == null) {
            mapFeatures = MapFeatures.getInstance(getApplication())
            mapFeatures?.retain()
        }

        return mapFeatures as MapFeatures
    }

    fun getSearchResults(): LiveData<SearchResult> {
        if (searchResults == null) {
            searchResults = SearchResults.getInstance(getApplication())
        }

        return searchResults as SearchResults
    }

    /**
     * Returns an empty list until mapObjects has been read at least once.
     */
    fun getVisibleCategories(): List<OfflineStateEvent.Item> {
        return mapObjectStore?.getVisibleCategories() ?: emptyList()
    }

    fun reloadMapObjects() {
        if (mapObjectStore != null) mapObjectStore!!.load()
    }

    fun reloadMapFeatures() {
        if (mapFeatures != null) mapFeatures!!.load()
    }

    /**
     * Converts the map's LatLngBounds into the app's bounding box and passes it to the store
     * together with the zoom level.
     */
    fun updateBounds(zoom: Double, bounds: LatLngBounds) {
        if (mapObjectStore != null)
            mapObjectStore!!.setBounds(zoom, BoundingBoxConverter.toBoundingBox(bounds))
    }

    /**
     * Releases only the two sources that were retained.
     */
    override fun onCleared() {
        super.onCleared()

        if (mapObjectStore != null) {
            mapObjectStore!!.release()
        }

        if (mapFeatures != null) {
            mapFeatures!!.release()
        }
    }
}
