package com.zendelix.sdk.objects.geojson

/** A GeoJSON object (the members the navigation helpers use; the SDK branch holds the whole class). */
abstract class GeoJson(val type: Type) {

    enum class Type {
        FEATURE_COLLECTION, FEATURE, POINT, MULTI_POINT, LINE_STRING, MULTI_LINE_STRING, POLYGON
    }
}
