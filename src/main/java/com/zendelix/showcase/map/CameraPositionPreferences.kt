/*
 * Stores a map camera position (target, zoom, bearing, tilt and four padding values) as strings in
 * the private "map_settings" preferences and rebuilds it on load. Saving null removes every key,
 * so the next load returns null.
 */
package com.zendelix.showcase.map

import android.content.Context
import android.content.SharedPreferences
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng

class CameraPositionPreferences(private val context: Context) {

    private val preferences: SharedPreferences = context.getSharedPreferences("map_settings", Context.MODE_PRIVATE)

    /**
     * Returns null as soon as any value is missing or fails to parse, so a partly written or
     * cleared set of keys never yields a camera position.
     */
    fun loadCameraPosition(): CameraPosition? {
        val lat = preferences.getString(KEY_LATITUDE, null)?.toDoubleOrNull() ?: return null
        val lng = preferences.getString(KEY_LONGITUDE, null)?.toDoubleOrNull() ?: return null
        val zoom = preferences.getString(KEY_ZOOM, null)?.toDoubleOrNull() ?: return null
        val bearing = preferences.getString(KEY_BEARING, null)?.toDoubleOrNull() ?: return null
        val tilt = preferences.getString(KEY_TILT, null)?.toDoubleOrNull() ?: return null
        // Padding is stored comma separated, and parts that aren't numbers are dropped. For
        // example, "0.0,8.0,0.0,x" gives three values, and the size check below rejects it.
        val padding = preferences.getString(KEY_PADDING, null)
            ?.split(",")
            ?.mapNotNull { it.toDoubleOrNull() }
            ?.toDoubleArray()
            ?: return null
        return if (padding.size != 4) null else CameraPosition.Builder()
            .target(LatLng(lat, lng))
            .zoom(zoom)
            .bearing(bearing)
            .tilt(tilt)
            .padding(padding)
            .build()
    }

    fun saveCameraPosition(position: CameraPosition?) {
        if (position != null) {
            preferences.edit()
                .putString(KEY_LATITUDE, position.target.latitude.toString())
                .putString(KEY_LONGITUDE, position.target.longitude.toString())
                .putString(KEY_ZOOM, position.zoom.toString())
                .putString(KEY_BEARING, position.bearing.toString())
                .putString(KEY_TILT, position.tilt.toString())
                .putString(KEY_PADDING, position.padding.joinToString(separator = ",", transform = { it.toString() }))
                .apply()
        } else {
            preferences.edit()
                .remove(KEY_LATITUDE)
                .remove(KEY_LONGITUDE)
                .remove(KEY_ZOOM)
                .remove(KEY_BEARING)
                .remove(KEY_TILT)
                .remove(KEY_PADDING)
                .apply()
        }
    }

    companion object {
        private const val KEY_LATITUDE = "last_camera_position_latitude"
        private const val KEY_LONGITUDE = "last_camera_position_longitude"
        private const val KEY_ZOOM = "last_camera_position_zoom"
        private const val KEY_BEARING = "last_camera_position_bearing"
        private const val KEY_TILT = "last_camera_position_tilt"
        private const val KEY_PADDING = "last_camera_position_padding"
    }

}
