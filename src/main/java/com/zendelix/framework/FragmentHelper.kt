package com.zendelix.framework

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.location.Location
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Permission and location helpers for screens and services.
 */
object FragmentHelper {

    /** The GPS state may be checked once the app holds a location permission. */
    @JvmStatic
    fun isGpsCheckAllowed(context: Context): Boolean =
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    const val REQUEST_LOCATION_PERMISSION = 4711

    /** Asks for the location permission when a screen that shows the position starts without it. */
    @JvmStatic
    fun initialize(fragment: Fragment) {
        if (!isGpsCheckAllowed(fragment.requireContext())) {
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_LOCATION_PERMISSION)
        }
    }

    /** True when the answer is to [initialize]'s request and a location permission was granted. */
    @JvmStatic
    fun handlePermissionsResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean =
            requestCode == REQUEST_LOCATION_PERMISSION && grantResults.any { it == PackageManager.PERMISSION_GRANTED } &&
                    isGpsCheckAllowed(context)

    /** True when the app holds a location permission; else asks for it, the answer going to [handlePermissionsResult]. */
    @JvmStatic
    fun checkPermissions(fragment: Fragment): Boolean =
            isGpsCheckAllowed(fragment.requireContext()).also { if (!it) initialize(fragment) }

    /** Whether the device's location is switched on. */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    const val REQUEST_CAMERA_PERMISSION = 4712

    /** The newest position that a location provider knows; null without one or without the permission. */
    @JvmStatic
    fun lastKnownLocation(context: Context): Location? {
        if (!isGpsCheckAllowed(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    /** True when the app may use the camera; else asks for it, and the answer goes to the fragment's onRequestPermissionsResult. */
    @JvmStatic
    fun isCameraPermissionGranted(fragment: Fragment): Boolean {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) return true
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        return false
    }

    /** True when the answer is to [isCameraPermissionGranted]'s request and grants it; a refusal shows [deniedMessage]. */
    @JvmStatic
    fun handlePermissionResult(context: Context, requestCode: Int, permissions: Array<out String>, grantResults: IntArray, @StringRes deniedMessage: Int): Boolean {
        if (requestCode != REQUEST_CAMERA_PERMISSION) return false
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show()
        return granted
    }
}
