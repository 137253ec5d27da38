package com.zendelix.navigation

import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeature
import com.zendelix.sdk.objects.navigation.Sign

/**
 * The course along a route being followed: the matched [route], where the user is on it
 * ([locationMatch]), the distance (m) and time (ms) still to go, and the next crossing.
 */
class RouteCourse(
    val route: Route,
    val locationMatch: LocationMatch,
    val remainingDistance: Double,
    val remainingTime: Long,
    val nextCrossing: Crossing? = null
) {

    /** The route's features and the input that the route was matched from. */
    class Route(
        val features: List<GeoJsonFeature>,
        val inputRoute: GeoJson? = null,
        val inputSources: List<String> = emptyList(),
        val inputProfile: String? = null,
        val inputSpeed: Double? = null
    )

    /** The index of the route feature that the last location was matched to, null when off the route. */
    class LocationMatch(val featureIndex: Int?)

    /** A crossing ahead: its turn sign and its distance (m). */
    class Crossing(val sign: Sign?, val distance: Double)
}
