package com.zendelix.showcase.tourpath

import com.zendelix.remote.RequestChain
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.Address
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.showcase.framework.location.LatLngConverter

/**
 * The address and altitude of locations, kept once looked up. The address comes from the reverse
 * geocoding ("postal code town"), null where it finds none; the altitude is the location's own.
 * The lookup blocks, so it runs off the main thread.
 */
open class AdditionalLocationDataCache {
    private val cache = mutableMapOf<ApiLocation, Pair<Address?, Number?>>()

    open fun lookupAddressAndAltitude(location: ApiLocation): Pair<Address?, Number?> =
            cache.getOrPut(location) { Pair(lookupAddress(location), location.altitude) }

    private fun lookupAddress(location: ApiLocation): Address? {
        val text = RequestChain.builder().execute(LatLngConverter.convert(location))?.trim() ?: return null
        val parts = Regex("(\\d+) (.+)").matchEntire(text)?.groupValues
        return ObjectMappers.getSharedMapper().convertValue(mapOf("postalCode" to parts?.get(1), "town" to (parts?.get(2) ?: text)), Address::class.java)
    }
}
