package com.zendelix.showcase.tourpath

import com.zendelix.sdk.objects.Address
import com.zendelix.sdk.objects.ApiLocation

/**
 * The address and altitude of locations, kept once looked up. A location not looked up yet
 * gives no address and its own altitude.
 */
open class AdditionalLocationDataCache {
    private val cache = mutableMapOf<ApiLocation, Pair<Address?, Number?>>()

    open fun lookupAddressAndAltitude(location: ApiLocation): Pair<Address?, Number?> =
            cache.getOrPut(location) { Pair(null, location.altitude) }
}
