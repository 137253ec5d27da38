/*
 * Converts between Mapbox LatLngBounds, the SDK's BoundingBox and GeoBox, matching each side by
 * name. GeoBox takes a location factory and then north, south, east and west, while BoundingBox is
 * built from south, west, north and east.
 */
package com.zendelix.showcase.geo

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.geo.GeoBox
import com.zendelix.geo.LocationFactory
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.showcase.framework.extensions.asLatLng

object BoundingBoxConverter {

    @JvmStatic
    fun toGeoBox(bounds: LatLngBounds): GeoBox {
        return GeoBox(locationFactory(), bounds.latNorth, bounds.latSouth, bounds.lonEast, bounds.lonWest)
    }

    @JvmStatic
    fun toGeoBox(bbox: BoundingBox): GeoBox {
        return GeoBox(locationFactory(), bbox.getNorthEast().getLatitude(), bbox.getSouthWest().getLatitude(), bbox.getNorthEast().getLongitude(), bbox.getSouthWest().getLongitude())
    }

    @JvmStatic
    fun toBoundingBox(bounds: LatLngBounds): BoundingBox {
        return BoundingBox(bounds.latSouth, bounds.lonWest, bounds.latNorth, bounds.lonEast)
    }

    @JvmStatic
    fun toLatLngBounds(bbox: BoundingBox): LatLngBounds {
        return LatLngBounds.Builder()
            .include(bbox.southWest.asLatLng())
            .include(bbox.northEast.asLatLng())
            .build()
    }

    @JvmStatic
    fun toLatLngBounds(boxes: List<BoundingBox>): LatLngBounds {
        // The corners of all the boxes go into one builder, so the result is the smallest bounds
        // that covers every box.
        val builder = LatLngBounds.Builder()
        for (bbox in boxes) {
            builder.include(bbox.southWest.asLatLng())
                .include(bbox.northEast.asLatLng())
        }
        return builder.build()
    }

    @JvmStatic
    private fun locationFactory(): LocationFactory {
        // A new factory is made on each call, and its locations carry only a latitude and a
        // longitude.
        return object : LocationFactory {
            override fun createLocation(latitude: Double, longitude: Double): Location {
                val location = Location("")
                location.latitude = latitude
                location.longitude = longitude
                return location
            }
        }
    }
}
