package com.zendelix.geo

import android.location.Location

/** A box between two latitudes and two longitudes (degrees); its corners are made by [locationFactory]. */
class GeoBox(
    private val locationFactory: LocationFactory,
    val north: Double,
    val south: Double,
    val east: Double,
    val west: Double
) {
    val northEast: Location get() = locationFactory.createLocation(north, east)

    val southWest: Location get() = locationFactory.createLocation(south, west)
}
