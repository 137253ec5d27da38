package com.zendelix.showcase.map.overlay

import android.content.Context
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The markers that show a snippet on the map. */
object OverlayFactory {

    const val SELECTION_LAYER = "selection"

    /** The snippet's marker on the layer [layerId] (null: the selection's); null for a snippet without a point. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun createOverlays(context: Context, layerId: String?, snippet: OoiSnippet): List<MapOverlay>? =
        snippet.point?.let { listOf(MapOverlay(layerId ?: SELECTION_LAYER, it, snippet.title)) }
}
