package com.zendelix.framework

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Permission and location helpers for screens and services.
 */
object FragmentHelper {

    /** The GPS state may be checked once the app holds a location permission. */
    @JvmStatic
    fun isGpsCheckAllowed(context: Context): Boolean =
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
