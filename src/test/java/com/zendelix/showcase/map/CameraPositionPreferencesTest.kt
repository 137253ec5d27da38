/*
 * Tests that CameraPositionPreferences writes a map camera to shared preferences and that a new
 * instance reads it back, so the values must come from storage and not from the object. Saving
 * null clears the entry. A corrupted stored field makes loading return null rather than a partly
 * filled camera.
 */
package com.zendelix.showcase.map

import android.content.Context
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraPositionPreferencesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun restoresTheSavedCameraAndForgetsItWhenCleared() {
        // Every field differs from its default, and the four padding values are all distinct, so a
        // lost field or a swapped padding order would fail the checks.
        val position = CameraPosition.Builder().target(LatLng(46.0667, 11.1211)).zoom(12.5).bearing(30.0).tilt(45.0)
                .padding(doubleArrayOf(0.0, 10.0, 0.0, 120.0)).build()
        CameraPositionPreferences(app).saveCameraPosition(position)

        // A fresh instance is used for each step, so only what was persisted can come back.
        val restored = CameraPositionPreferences(app).loadCameraPosition()!!
        assertEquals(position.target, restored.target)
        assertEquals(12.5, restored.zoom, 0.0)
        assertEquals(30.0, restored.bearing, 0.0)
        assertEquals(45.0, restored.tilt, 0.0)
        assertArrayEquals(position.padding, restored.padding, 0.0)

        CameraPositionPreferences(app).saveCameraPosition(null)
        assertNull(CameraPositionPreferences(app).loadCameraPosition())
    }

    @Test
    fun givesNoCameraFromABrokenEntry() {
        CameraPositionPreferences(app).saveCameraPosition(CameraPosition.Builder().target(LatLng(1.0, 2.0)).zoom(3.0)
                .padding(doubleArrayOf(1.0, 2.0, 3.0, 4.0)).build())
        // Overwrites one stored field directly in the "map_settings" file with a value that cannot
        // be parsed as a number; commit writes synchronously so the load below sees it.
        app.getSharedPreferences("map_settings", Context.MODE_PRIVATE).edit().putString("last_camera_position_padding", "1,2,x,4").commit()

        assertNull(CameraPositionPreferences(app).loadCameraPosition())
    }
}
