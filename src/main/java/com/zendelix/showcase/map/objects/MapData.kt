package com.zendelix.showcase.map.objects

import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The objects that the map shows inside its visible [bounds], at its [zoom]. */
class MapData(val zoom: Double, val bounds: BoundingBox, val objects: List<OoiSnippet>)
