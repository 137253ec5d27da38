package com.zendelix.showcase.map.overlay

import com.zendelix.sdk.objects.ApiLocation

/** A marker that the map draws on its layer [layerId]: at [point], labelled [title]. */
class MapOverlay(val layerId: String, val point: ApiLocation, val title: String?)
