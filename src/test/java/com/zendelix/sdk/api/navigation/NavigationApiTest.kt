/*
 * Checks navigation GeoJSON from the stub server in two ways: by the id of a stored route, and by
 * posting a route's own line. Each call runs with sync(). The first feature's length and duration
 * properties are then compared within a tolerance, and the server's last recorded request shows
 * what was sent.
 */
package com.zendelix.sdk.api.navigation

import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationApiTest : StubServerTest() {

    @Test
    fun loadsTheNavigationOfARouteById() {
        val navigation = oax.navigation().loadNavigationGeoJson("1003", NavigationQuery("bike")).sync()

        val route = navigation.features[0]
        // The first feature is the route line. Its length property is in metres and is divided by
        // 1000 below, so any value from 15 to 17 km passes.
        assertEquals(GeoJson.Type.LINE_STRING, route.geometry.type)
        // Valsugana: about 16 km, at 15 km/h about 66 minutes
        assertEquals(16.0, route.properties.get("length").asDouble() / 1000, 1.0)
        // Duration is in minutes: 16 km at 15 km/h gives 64, which lies within the 5-minute
        // tolerance around 66.
        assertEquals(66.0, route.properties.get("duration").asDouble(), 5.0)
        // Every feature after the route is an instruction point. Here there are exactly two, start
        // then destination, in that order.
        assertEquals(listOf("start", "destination"), navigation.features.drop(1).map { it.properties.get("instruction").asText() })
        // the map host is pointed at the stand-in by the setting; the URL keeps its parameters
        val request = server.lastRequest()
        assertEquals("/map/v1/navigation", request.path)
        // The keys are compared as a list, so the order of the query parameters counts as well as
        // their names.
        assertEquals(listOf("key", "languageCode", "proj", "id", "profile"), request.query.keys.toList())
    }

    @Test
    fun loadsTheNavigationOfAPostedRoute() {
        val geoJson = ObjectMappers.getSharedMapper().readValue(
            """{"type":"FeatureCollection","features":[{"type":"Feature","properties":{},
               "geometry":{"type":"LineString","coordinates":[[11.0,46.0],[11.0,46.01]]}}]}""",
            GeoJsonFeatureCollection::class.java)

        val navigation = oax.navigation().loadNavigationGeoJson(geoJson, NavigationQuery("hiking")).sync()

        // The two points differ by 0.01 degrees of latitude, about 1112 m. Covering that in 17
        // minutes works out to about 3.9 km/h under the hiking profile.
        assertEquals(1112.0, navigation.features[0].properties.get("length").asDouble(), 2.0)
        assertEquals(17.0, navigation.features[0].properties.get("duration").asDouble(), 0.5)
        // The posted body must carry the coordinates exactly as they were parsed.
        assertTrue(server.lastRequest().body.contains("[[11.0,46.0],[11.0,46.01]]"))
    }
}
