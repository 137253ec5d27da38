package com.zendelix.geo

import android.location.Location

/** Makes the [Location]s that a [GeoBox] hands out. */
interface LocationFactory {
    fun createLocation(latitude: Double, longitude: Double): Location
}
