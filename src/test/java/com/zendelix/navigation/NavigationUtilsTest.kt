/*
 * Tests for the static helpers of NavigationUtils. They cover sign icons and texts, distance
 * phrases spoken in several locales, finding crossing features in route GeoJSON, off-track hints
 * chosen by angle, defaults read from the route and from preferences, and the debug report file.
 * Features are parsed from JSON by the SDK's shared ObjectMapper, and the locale is switched with
 * Robolectric qualifiers before a DataFormatter is created.
 */
package com.zendelix.navigation

import androidx.preference.PreferenceManager
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.objects.geojson.GeoJsonFeature
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.navigation.OutputChannel
import com.zendelix.sdk.objects.navigation.Sign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NavigationUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Wraps a properties object into a GeoJSON Feature, so each test only writes the properties it
     * needs.
     */
    private fun feature(properties: String) =
            ObjectMappers.getSharedMapper().readValue("""{"type": "Feature", "properties": $properties}""", GeoJsonFeature::class.java)

    /**
     * A crossing announced on the speech channel with a left_90 sign. The crossing tests filter it
     * by channel and by sign.
     */
    private val crossing = feature("""{"type": "crossing", "announcement": {"outputChannels": ["speech"], "sign": {"code": "left_90"}}}""")

    @Test
    fun picksIconTextAndMirroringForTurnSigns() {
        assertEquals(R.drawable.ic_sign_90_right, NavigationUtils.drawableForSign(Sign(Sign.Code.RIGHT_90)))
        // For a sign built from FOLLOW and LEFT_90, the expected text is the left-turn one.
        assertEquals(R.string.turnDirectionLeftAt, NavigationUtils.stringResForSign(Sign(Sign.Code.FOLLOW, Sign.Code.LEFT_90)))
        // No sign means no drawable: 0.
        assertEquals(0, NavigationUtils.drawableForSign(null))
        assertEquals(R.drawable.ic_sign_roundabout_3_exit, NavigationUtils.drawableForSign(Sign(Sign.Code.ROUNDABOUT_RIGHT_180)))
        // A left roundabout sign is expected to be mirrored, a plain left turn is not.
        assertTrue(NavigationUtils.shouldFlipSign(Sign(Sign.Code.ROUNDABOUT_LEFT_180)))
        assertFalse(NavigationUtils.shouldFlipSign(Sign(Sign.Code.LEFT_90)))
    }

    @Test
    fun speaksDistancesRoundedByTheirSize() {
        // Under the default qualifiers the distance comes out in feet. 47 m is 154.2 ft, which
        // fits rounding to a multiple of 5: 30.84 → 31 × 5 = 155.
        assertEquals("In 155 feet", NavigationUtils.formatTextWithDistanceValue(DataFormatter.create(app), "In {value}", 47.0))
        RuntimeEnvironment.setQualifiers("en-rGB")
        // Created after the qualifier change, so it uses the British English locale and metric
        // units.
        val formatter = DataFormatter.create(app)
        // 47 m → 45 fits steps of 5 m (9.4 → 9 × 5).
        assertEquals("In 45 meters turn left", NavigationUtils.formatTextWithDistanceValue(formatter, "In {value} turn left", 47.0))
        // 183 m → 180 needs steps of 10 m, since steps of 5 would give 185.
        assertEquals("In 180 meters", NavigationUtils.formatTextWithDistanceValue(formatter, "In {value}", 183.0))
        // Above a kilometre the value has one decimal: 1234 m → 1.2 km.
        assertEquals("1.2 km", NavigationUtils.formatDistance(formatter, 1234f))
        // A text without {value} comes back unchanged.
        assertEquals("no value", NavigationUtils.formatTextWithDistanceValue(formatter, "no value", 10.0))

        RuntimeEnvironment.setQualifiers("de-rDE")
        // German uses the dative "Metern" after "in". 310 → 300 needs a step coarser than 10 m,
        // which would keep 310.
        assertEquals("in 300 Metern links", NavigationUtils.formatTextWithDistanceValue(DataFormatter.create(app), "in {value} links", 310.0))
    }

    @Test
    fun findsCrossingsInTheRouteGeoJson() {
        assertTrue(NavigationUtils.isCrossingFeature(crossing, OutputChannel.SPEECH, Sign.Code.LEFT_90))
        // DISPLAY is not among the crossing's output channels.
        assertFalse(NavigationUtils.isCrossingFeature(crossing, OutputChannel.DISPLAY))
        // A sign filter that differs from the feature's left_90 rejects it.
        assertFalse(NavigationUtils.isCrossingFeature(crossing, filterSign = Sign.Code.RIGHT_90))
        val track = feature("""{"type": "track"}""")
        // One crossing among the features is enough.
        assertTrue(NavigationUtils.containsCrossingFeatures(GeoJsonFeatureCollection.builder().features(listOf(track, crossing)).build()))
        assertFalse(NavigationUtils.containsCrossingFeatures(GeoJsonFeatureCollection.builder().features(listOf(track)).build()))
    }

    @Test
    fun givesOffTrackHintsByTheAngleToTheTrack() {
        assertEquals(NavigationUtils.MetaTextKey.TRACK_IS_LEFT, NavigationUtils.getMetaTextKeyFromAngle(-60f))
        assertEquals(NavigationUtils.MetaTextKey.TRACK_IS_RIGHT, NavigationUtils.getMetaTextKeyFromAngle(90f))
        // 370° is expected to be treated like 10°, straight ahead.
        assertEquals(NavigationUtils.MetaTextKey.TRACK_IS_IN_FRONT, NavigationUtils.getMetaTextKeyFromAngle(370f))
        assertEquals(NavigationUtils.MetaTextKey.TRACK_IS_BEHIND, NavigationUtils.getMetaTextKeyFromAngle(200f))

        // A route whose meta texts hold only trackIsLeft.
        val route = GeoJsonFeatureCollection.builder().set("meta", mapOf("texts" to mapOf("trackIsLeft" to "Go left to the track"))).build()
        assertEquals("Go left to the track", NavigationUtils.getMetaText(app, route, NavigationUtils.MetaTextKey.TRACK_IS_LEFT))
        // A key the route lacks falls back to the app's own text.
        assertEquals("The track is to your right", NavigationUtils.getMetaText(app, route, NavigationUtils.MetaTextKey.TRACK_IS_RIGHT))
    }

    @Test
    fun readsDefaultSpeedUnitsAndLanguage() {
        // The route gives 4.5 km/h, and 4.5 / 3.6 = 1.25 m/s.
        assertEquals(1.25, NavigationUtils.getDefaultSpeed(GeoJsonFeatureCollection.builder().set("settings", mapOf("speed" to 4.5)).build())!!, 1e-9)
        // With no settings there is no default speed.
        assertNull(NavigationUtils.getDefaultSpeed(GeoJsonFeatureCollection.builder().build()))
        assertEquals("en", NavigationUtils.fallbackLanguage(app))

        // With no unit preference stored, no quantity format is forced.
        assertNull(NavigationUtils.navigationQuantityFormat(app))
        // commit() writes synchronously, so the next read already sees "imperial".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(de.alpstein.alpregio.Trentino.R.string.preference_key_app_general_distance_unit_system), "imperial").commit()
        assertEquals(FilterQuery.QuantityFormat.IMPERIAL, NavigationUtils.navigationQuantityFormat(app))
    }

    @Test
    fun writesTheDebugReportWithTheRouteSectionAroundTheMatch() {
        val features = (0..9).map { feature("""{"type": "track", "index": $it}""") }
        // Ten track features, with the location matched at index 1.
        val course = RouteCourse(RouteCourse.Route(features, inputProfile = "hiking", inputSpeed = 4.0), RouteCourse.LocationMatch(1), 900.0, 600_000)
        var files: List<File> = emptyList()
        // The assertions right after this rely on the listener having been called with the written
        // files by the time sendDebugReport returns.
        NavigationUtils.sendDebugReport(app, course, ResultListener { files = it })

        // single() fails unless exactly one file was written.
        val report = ObjectMappers.getSharedMapper().readTree(files.single())
        assertEquals("hiking", report.path("inputProfile").asText())
        // The input profile appears at the report's top level and not inside the route.
        assertTrue(report.path("route").path("inputProfile").isMissingNode)
        // The section written is features 0 to 3, around the match at index 1.
        assertEquals(listOf(0, 1, 2, 3), report.path("routeSection").path("features").map { it.path("properties").path("index").asInt() })
    }
}
