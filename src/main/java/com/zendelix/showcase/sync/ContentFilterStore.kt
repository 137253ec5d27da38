/*
 * setBounds stores the zoom and the box, then loads. The load reads every tour and POI snippet in
 * a background block and keeps those whose point lies in the box. It publishes them only while
 * that box is still the current one. One instance is shared until it is released or the
 * application differs.
 */
package com.zendelix.showcase.sync

import android.app.Application
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.architecture.model.OfflineStateEvent
import com.zendelix.showcase.map.objects.MapData

/** The map's objects: the project's tours and POIs whose point lies inside the visible bounds. */
class ContentFilterStore private constructor(private val application: Application) : BroadcastLiveData<MapData>(application, null) {

    private var zoom = 0.0
    private var bounds: BoundingBox? = null

    /** Shows the objects inside [bounds] from now on. */
    fun setBounds(zoom: Double, bounds: BoundingBox) {
        this.zoom = zoom
        this.bounds = bounds
        load()
    }

    override fun load() {
        // Before the first setBounds there is no box, so nothing loads and the value stays unset.
        val box = bounds ?: return
        val zoom = zoom
        val contents = oax().contents()
        // The identity check drops a result whose box has since been replaced by setBounds.
        // Snippets without a point are left out.
        oax().util().block(Block { MAP_TYPES.flatMap { contents.loadOoiSnippets(it, null).sync().orEmpty() } }).async { snippets ->
            if (box === bounds) value = MapData(zoom, box, snippets.filter { it.point?.let { p -> box.contains(p.latitude, p.longitude) } == true })
        }
    }

    /** The categories of the objects shown, each once. */
    fun getVisibleCategories(): List<OfflineStateEvent.Item> =
        value?.objects.orEmpty().mapNotNull { it.category?.id }.distinct().map { OfflineStateEvent.Item(it, false) }

    /**
     * All edges are inclusive, so a point on the border counts as inside.
     */
    private fun BoundingBox.contains(latitude: Double, longitude: Double) =
        latitude in southWest.latitude..northEast.latitude && longitude in southWest.longitude..northEast.longitude

    companion object {
        private val MAP_TYPES = listOf(OoiType.TOUR, OoiType.POI)
        private var instance: ContentFilterStore? = null

        @JvmStatic
        fun getInstance(application: Application): ContentFilterStore =
            instance?.takeIf { it.application == application && it.isValid() } ?: ContentFilterStore(application).also { instance = it }
    }
}
