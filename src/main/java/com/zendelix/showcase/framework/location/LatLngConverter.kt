package com.zendelix.showcase.framework.location

import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ApiLocation
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * Converts a point into its address: the reverse geocoding request to the map host
 * (GET /map/v1/geocode/reverse?lat=&lon=, answered with the address as text). The map server
 * setting of the SDK's configuration stands in for the map host.
 */
object LatLngConverter {

    private const val MAP_HOST = "w0.zendelix.com"

    /** The request for the address of point; null without a point. */
    @JvmStatic
    fun convert(point: ApiLocation?): Request? {
        point ?: return null
        val mapServer = OA.getSharedConfiguration()?.mapServer
        val url = HttpUrl.Builder()
            .scheme(mapServer?.scheme ?: "https").host(mapServer?.host ?: MAP_HOST)
            .apply { mapServer?.let { port(it.port) } }
            .addPathSegments("map/v1/geocode/reverse")
            .addQueryParameter("lat", point.latitude.toString())
            .addQueryParameter("lon", point.longitude.toString())
            .build()
        return Request.Builder().url(url).build()
    }
}
