package com.zendelix.navigation.matching

object RouteMatching {

    /** The [angle] in degrees mapped into [-180, 180): 0 is straight ahead, 90 to the right, -90 to the left. */
    @JvmStatic
    fun trueNorthBearing(angle: Float): Float = ((angle % 360f) + 540f) % 360f - 180f
}
