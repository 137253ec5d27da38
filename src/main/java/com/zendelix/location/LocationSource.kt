package com.zendelix.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * The device's GPS fixes as LiveData: updates are requested from the [LocationManager] while the
 * LiveData has active observers, every [minTime] ms and [minDistance] m at most. The caller holds
 * the location permission.
 */
open class LocationSource protected constructor(context: Context, private val minTime: Long, private val minDistance: Float)
    : LiveData<Location>(), LocationListener {

    private val app = context.applicationContext
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override fun onActive() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this, Looper.getMainLooper())
    }

    override fun onInactive() {
        locationManager.removeUpdates(this)
    }

    protected fun isOf(context: Context) = app === context.applicationContext

    override fun onLocationChanged(location: Location) {
        value = location
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    companion object {
        private var instance: LocationSource? = null

        /** Every fix, for track recording. One instance per application. */
        @JvmStatic
        fun getInstance(context: Context): LocationSource =
                instance?.takeIf { it.isOf(context) } ?: LocationSource(context, 0, 0f).also { instance = it }
    }
}
