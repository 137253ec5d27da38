/*
 * Watches the device's location source while observed. For each fix it publishes the coordinates
 * at once with no address, then reverse geocodes on a background thread. It republishes with the
 * address only if that fix is still the latest one.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import android.location.Address
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.zendelix.location.LocationSource
import com.zendelix.remote.RequestChain
import com.zendelix.showcase.framework.extensions.toApiLocation
import com.zendelix.showcase.framework.location.LatLngConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * The compass screen's position: each GPS fix with its coordinates in decimal degrees and in
 * degrees, minutes and seconds, then again with the nearest address once the reverse geocoding
 * found one.
 */
class CompassOverlayViewModel(application: Application) : AndroidViewModel(application) {

    class CoordinatesItem(val title: String, val value: String)

    class LocationState(val location: Location, val coordinatesItems: List<CoordinatesItem>, val ooiItem: Address?)

    private val state = MediatorLiveData<LocationState?>()

    val locationState: LiveData<LocationState?> = state

    init {
        state.addSource(LocationSource.getInstance(application)) { location ->
            val items = listOf(
                CoordinatesItem("Lat/Lon", String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude)),
                CoordinatesItem("DMS", dms(location.latitude, "N", "S") + " " + dms(location.longitude, "E", "W")),
            )
            state.value = LocationState(location, items, null)
            lookUpAddress(location, items)
        }
    }

    private fun lookUpAddress(location: Location, items: List<CoordinatesItem>) {
        // The lookup runs in viewModelScope, so it is cancelled when the model is cleared.
        viewModelScope.launch {
            val address = withContext(Dispatchers.IO) {
                RequestChain.builder().execute(LatLngConverter.convert(location.toApiLocation()))
            }?.let { Address(Locale.getDefault()).apply { setAddressLine(0, it) } }
            // The identity check drops an answer for an older fix once a newer fix has replaced
            // it. A null answer keeps the state without an address.
            if (address != null && state.value?.location === location) state.value = LocationState(location, items, address)
        }
    }

    private fun dms(degrees: Double, positive: String, negative: String): String {
        // Rounding to whole seconds first lets the carry reach minutes and degrees. For example,
        // 46.07 gives 165852 seconds, shown as 46°04'12"N, and -11.5 gives 11°30'00"W.
        val seconds = Math.round(Math.abs(degrees) * 3600)
        return String.format(Locale.US, "%d°%02d'%02d\"%s", seconds / 3600, seconds / 60 % 60, seconds % 60,
            if (degrees >= 0) positive else negative)
    }
}
