/*
 * Tests WayTypeUtils on small handmade inputs: a tour path parsed from GeoJSON segments, a list of
 * locations, and a path whose segment point gets address data. The feature helper draws each
 * feature as a north-south line at longitude 11 between two latitudes. It also sets the feature's
 * type and waytype, and the from and to fractions of its segment.
 */
package com.zendelix.showcase.tourpath

import org.robolectric.RuntimeEnvironment
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonUtils
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.geojson.edit.WayType
import org.junit.Assert.assertEquals
import org.junit.Test

class WayTypeUtilsTest : StubServerTest() {

    private fun feature(type: String, wayType: String, from: Double, to: Double, lat1: Double, lat2: Double) = """
        {"type": "Feature", "properties": {"type": "$type", "waytype": "$wayType", "from": $from, "to": $to},
         "geometry": {"type": "LineString", "coordinates": [[11.0, $lat1], [11.0, $lat2]]}}"""

    @Test
    fun buildWayTypeInfo_legendAndElementsOfTheWholePath() {
        // 300 m of asphalt, then 700 m: path for half of it, asphalt for the rest; one feature of another type is skipped.
        val json = """{"meta": {"summary": {"length": 1000.0}}, "segments": [
            {"length": 300.0, "main": {"type": "FeatureCollection", "features": [${feature("segment", "asphalt", 0.0, 1.0, 47.0, 47.0027)}]}},
            {"length": 700.0, "main": {"type": "FeatureCollection", "features": [
                ${feature("segment", "path", 0.0, 0.5, 47.0027, 47.0058)},
                ${feature("label", "ferry", 0.0, 1.0, 47.0027, 47.0058)},
                ${feature("segment", "asphalt", 0.5, 1.0, 47.0058, 47.009)}]}}]}"""
        val path = ObjectMappers.getSharedMapper().readValue(json, TourPath::class.java)

        val info = WayTypeUtils.buildWayTypeInfo(RuntimeEnvironment.getApplication(), path)

        // The label feature is left out, and the two asphalt runs stay separate elements because a
        // path run lies between them.
        assertEquals(listOf(WayType.ASPHALT, WayType.PATH, WayType.ASPHALT), info.elements.map { it.type })
        // from and to are fractions of the whole path. The first segment covers 300 of 1000 m, so
        // it runs from 0.0 to 0.3. The path takes half of the 700 m segment, ending at 0.3 + 0.5 ×
        // 0.7 = 0.65, and asphalt runs on to 1.0. Rounding to nine places absorbs floating-point
        // error.
        assertEquals(listOf(0.0, 0.3, 0.65), info.elements.map { Math.round(it.from * 1e9) / 1e9 })
        assertEquals(listOf(0.3, 0.65, 1.0), info.elements.map { Math.round(it.to * 1e9) / 1e9 })
        // One legend entry per way type, in order of first appearance.
        assertEquals(listOf("Asphalt", "Path"), info.legend.map { it.title })
        assertEquals(listOf("#7b7b7b", "#ff6060"), info.legend.map { it.color })
        val features = path.segments.flatMap { it.main.features }
        // Legend lengths are measured from feature geometry, not from the declared segment
        // lengths, and both asphalt features count toward one entry.
        assertEquals(GeoJsonUtils.length(features[0]) + GeoJsonUtils.length(features[3]), info.legend[0].length, 1e-6)
        assertEquals(GeoJsonUtils.length(features[1]), info.legend[1].length, 1e-6)
    }

    @Test
    fun toLineStringCollection_statisticsWithoutRepeatedPoints() {
        val a = ApiLocation(47.0, 11.0, 100.0)
        val b = ApiLocation(47.01, 11.0, 150.0)
        val c = ApiLocation(47.02, 11.0, 120.0)

        // The repeated point a is dropped from the joined coordinates.
        val collection = WayTypeUtils.toLineStringCollection(listOf(a, a, b, c), 4.0)

        assertEquals(listOf(a, b, c), collection.joinedCoordinates())
        val stats = collection["meta"] as Map<*, *>
        val length = stats["length"] as Double
        // 0.02 degrees of latitude is about 2224 m; the tolerance allows for the distance formula
        // used.
        assertEquals(2224.0, length, 5.0)
        // Ascent is 150 − 100 = 50 m and descent is 150 − 120 = 30 m, taken from the altitudes of
        // a, b and c.
        assertEquals(50.0, stats["ascent"])
        assertEquals(30.0, stats["descent"])
        // Without a routing category no walking time is estimated, so the 4 km/h speed gives the minutes.
        assertEquals(length / (4.0 / 3.6) / 60.0, stats["duration"] as Double, 1e-9)
    }

    @Test
    fun withLocationAltitudes_titlesEachSegmentWithTheAddressOfItsPoint() {
        val path = ObjectMappers.getSharedMapper().readValue(
            """{"segments": [{"meta": {"point": {"latitude": 46.142, "longitude": 10.963, "altitude": 860.0}}}]}""", TourPath::class.java)

        // The title comes from the address of the segment's point, and the given altitude of 860
        // is kept.
        val meta = WayTypeUtils.withLocationAltitudes(path, AdditionalLocationDataCache()).segments[0].meta

        assertEquals("38018 Molveno", meta.title)
        assertEquals("Molveno", meta.address.town)
        assertEquals(860.0, meta.point.altitude!!, 0.0)
    }
}
