package com.zendelix.sdk.objects.geojson

import com.fasterxml.jackson.databind.JsonNode

/** A GeoJSON feature with its [properties] (the members the navigation helpers use). */
class GeoJsonFeature(val properties: JsonNode?) : GeoJson(Type.FEATURE)
