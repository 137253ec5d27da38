package com.zendelix.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * The device's position at a low power cost: fixes of the network provider, while anyone observes.
 * The audio guide and the buddy beacon follow it, and a paused recording keeps it warm.
 */
class AudioGuideStatus private constructor(context: Context) : LiveData<Location>(), LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    override fun onActive() {
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10_000L, 10f, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // no location permission: no positions
        } catch (e: IllegalArgumentException) {
            // no network provider on this device
        }
    }

    override fun onInactive() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        value = location
    }

    companion object {
        @Volatile
        private var instance: AudioGuideStatus? = null

        @JvmStatic
        fun getInstance(context: Context): AudioGuideStatus =
                instance ?: synchronized(this) {
                    instance ?: AudioGuideStatus(context.applicationContext).also { instance = it }
                }
    }
}
