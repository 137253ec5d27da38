package com.zendelix.sdk.objects.geojson

/**
 * A GeoJSON feature collection: its [features] and its other members (such as "meta" and
 * "settings" of a navigation GeoJSON), read with [get].
 */
class GeoJsonFeatureCollection private constructor(val features: List<GeoJsonFeature>?, private val members: Map<String, Any?>)
    : GeoJson(Type.FEATURE_COLLECTION) {

    operator fun get(name: String): Any? = members[name]

    class Builder {
        private var features: List<GeoJsonFeature>? = null
        private val members = mutableMapOf<String, Any?>()

        fun features(features: List<GeoJsonFeature>?) = apply { this.features = features }

        fun set(name: String, value: Any?) = apply { members[name] = value }

        fun build() = GeoJsonFeatureCollection(features, members)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
