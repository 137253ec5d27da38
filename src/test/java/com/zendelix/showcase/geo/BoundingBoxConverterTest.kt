/*
 * Checks BoundingBoxConverter's conversions between Mapbox LatLngBounds, the SDK's BoundingBox and
 * a geo box with north, south, east and west values, using one fixed box around Trento. A round
 * trip must return equal bounds. Joining several boxes must give the smallest bounds that hold all
 * their corners.
 */
package com.zendelix.showcase.geo

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.zendelix.sdk.objects.BoundingBox
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoundingBoxConverterTest {

    /**
     * LatLngBounds.from takes north, east, south and west in that order, so this box spans 46.0 to
     * 46.1 N and 11.0 to 11.2 E.
     */
    private val trento = LatLngBounds.from(46.1, 11.2, 46.0, 11.0)

    @Test
    fun convertsMapBoundsToTheSdksBoxesAndBack() {
        val box = BoundingBoxConverter.toBoundingBox(trento)
        assertEquals(46.0, box.southWest.latitude, 0.0)
        assertEquals(11.0, box.southWest.longitude, 0.0)
        assertEquals(46.1, box.northEast.latitude, 0.0)
        assertEquals(11.2, box.northEast.longitude, 0.0)
        assertEquals(trento, BoundingBoxConverter.toLatLngBounds(box))

        val geoBox = BoundingBoxConverter.toGeoBox(trento)
        assertEquals(listOf(46.1, 46.0, 11.2, 11.0), listOf(geoBox.north, geoBox.south, geoBox.east, geoBox.west))
        assertEquals(46.1, geoBox.northEast.latitude, 0.0)
        val fromBox = BoundingBoxConverter.toGeoBox(box)
        assertEquals(listOf(46.1, 46.0, 11.2, 11.0), listOf(fromBox.north, fromBox.south, fromBox.east, fromBox.west))
    }

    @Test
    fun joinsBoxesIntoTheBoundsCoveringAll() {
        // Latitudes 46.0–46.1 and 45.8–45.9 join to 45.8–46.1, and longitudes 11.0–11.2 and
        // 11.1–11.5 join to 11.0–11.5, which gives the corners asserted below.
        val bounds = BoundingBoxConverter.toLatLngBounds(listOf(BoundingBox(46.0, 11.0, 46.1, 11.2), BoundingBox(45.8, 11.1, 45.9, 11.5)))
        assertEquals(LatLng(46.1, 11.5), bounds.northEast)
        assertEquals(LatLng(45.8, 11.0), bounds.southWest)
    }
}
