package com.zendelix.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * Every GPS fix of the device, for track recording: updates are requested from the
 * [LocationManager] while the LiveData has active observers. The caller holds the location permission.
 */
class LocationSource private constructor(private val app: Context) : LiveData<Location>(), LocationListener {

    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override fun onActive() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
    }

    override fun onInactive() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        value = location
    }

    companion object {
        private var instance: LocationSource? = null

        /** One instance per application. */
        @JvmStatic
        fun getInstance(context: Context): LocationSource =
                instance?.takeIf { it.app === context.applicationContext }
                        ?: LocationSource(context.applicationContext).also { instance = it }
    }
}
