/*
 * Collects stateless helpers that navigation code calls to turn route data into spoken and
 * displayed output: threshold constants, distance formatting with a precision chosen from the
 * distance, detection of crossing features in GeoJSON, texts that describe where the track lies,
 * sign-to-resource mapping, unit-system mapping and a debug report writer. The three sign
 * functions derive the code in the same way, preferring alternateCode over code, so the drawable,
 * string and flip decision for one Sign come from the same code. Text lookups first read the
 * feature collection's "meta" then "texts" map and fall back to app string resources.
 * sendDebugReport writes its files on the calling thread and hands them to the callback.
 */
package com.zendelix.navigation

import android.content.Context
import android.graphics.Bitmap
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.units.SpeedSettings
import com.zendelix.text.LabelStyle
import com.zendelix.format.DataFormatter
import com.zendelix.units.DistanceFormat.DistanceGrammar
import com.zendelix.units.UnitSystem
import com.zendelix.navigation.matching.RouteMatching
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.project.ProjectApi
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeature
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.navigation.OutputChannel
import com.zendelix.sdk.objects.navigation.Sign
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Static helpers for navigation.
 */
@Suppress("MemberVisibilityCanBePrivate")
object NavigationUtils {

    /**
     * The speak-before window runs from 10 000 to 15 000, while speak-at uses 3 500; no function
     * in this object reads these four values.
     */
    internal const val MIN_TIME_TO_CROSSING_FOR_SPEAK_BEFORE = 10_000L
    internal const val TIME_TO_CROSSING_FOR_SPEAK_AT = 3_500L
    internal const val MAX_TIME_TO_CROSSING_FOR_SPEAK_BEFORE = 15_000L
    internal const val MAX_TIME_TO_CROSSING_FOR_SCHEDULING_SPEAK_AT = 10_000L

    /**
     * getMetaTextKeyFromAngle treats bearings beyond ±135 as behind and uses one third of it (45,
     * by integer division) to split left, front and right.
     */
    internal const val MIN_ANGLE_TO_BE_CONSIDERED_WRONG_DIRECTION = 135
    /**
     * Both millisecond thresholds are read outside this object, not by any function shown here.
     */
    internal const val MIN_MILLIS_TO_BE_CONSIDERED_WRONG_DIRECTION = 10_000L
    internal const val MIN_MILLIS_TO_BE_CONSIDERED_BACK_ON_ROUTE = 5_000L

    internal const val MAX_DISTANCE_TO_MATCH_ON_ROUTE = 30

    val ENDED_NAVIGATION_HEAD_RES_ID = R.string.nav_ended

    val ENDED_DESTINATION_REACHED_NAVIGATION_HEAD_RES_ID = R.string.nav_reached_destination

    val ENDED_NAVIGATION_TEXT_RES_ID = R.string.nav_proceed_recording

    val PROCEED_TEXT_RES_ID = R.string.nav_proceed

    val STOP_TEXT_RES_ID = R.string.nav_stop_recording

    /**
     * Takes the first entry of the supported map languages array, so the order of that array
     * decides the fallback; an empty array makes first() throw NoSuchElementException.
     */
    @JvmStatic
    fun fallbackLanguage(context: Context): String {
        val language = context.resources.getStringArray(R.array.shared__settings__supported_map_languages).first()
        return ProjectApi.getLanguageFromLocale(Locale(language))
    }

    /**
     * Each rawValue is the key that getMetaText looks up in the collection's "meta" then "texts"
     * map before it falls back to a string resource.
     */
    enum class MetaTextKey(val rawValue: String) {
        CLAUSE_LINKAGE("clauseLinkage"),
        BESIDE_THE_TRACK("besideTheTrack"),
        FAR_OFF_THE_TRACK("farOffTheTrack"),
        BACK_ON_THE_TRACK("backOnTheTrack"),
        WRONG_DIRECTION("wrongDirection"),
        TRACK_IS_BEHIND("trackIsBehind"),
        TRACK_IS_IN_FRONT("trackIsInFront"),
        TRACK_IS_LEFT("trackIsLeft"),
        TRACK_IS_RIGHT("trackIsRight"),
    }

    /**
     * Rounding steps handed to the number format by precisionFor; longer distances are rounded
     * more coarsely.
     */
    private const val SHORT_DISTANCE_PRECISION = 5.0
    private const val MEDIUM_DISTANCE_PRECISION = 10.0
    private const val LONG_DISTANCE_PRECISION = 50.0

    /**
     * Example: 80 gives 5.0, 180 gives 10.0 and 300 gives 50.0; a null distance gets the medium
     * step, so the default argument always yields a value.
     */
    private fun precisionFor(distanceValue: Double?): Double {
        return when {
            distanceValue == null -> MEDIUM_DISTANCE_PRECISION
            distanceValue >= 250.0 -> LONG_DISTANCE_PRECISION
            distanceValue >= 100.0 -> MEDIUM_DISTANCE_PRECISION
            else -> SHORT_DISTANCE_PRECISION
        }
    }

    /**
     * Formats a text containing `"{value}"` with the appropriately formatted
     * distance `value` following the `format` containing `"{value}"`.
     */
    @JvmStatic
    @JvmOverloads
    fun formatTextWithDistanceValue(formatter: DataFormatter, format: String?, value: Double?, precision: Double = precisionFor(value)): String? {
        // A null format returns null, and a text without the placeholder comes back unchanged; the
        // value is formatted only when all three checks pass.
        if (format == null || value == null || !format.contains("{value}")) return format

        // The German flexed distance form is requested only when the locale language is German
        // ("de") and the placeholder follows the word "in", as in "in {value}"; every other case
        // passes an empty grammar list.
        val grammar = mutableListOf<DistanceGrammar>().apply {
            if (formatter.locale.language == Locale.GERMANY.language && format.contains("in {value}")) {
                add(DistanceGrammar.FLEXED_FORM_FOR_DISTANCES_IN_GERMAN)
            }
        }

        // The value is formatted as an accessibility label so that it reads well when spoken.
        val formattedValue = formatter.numberFormat.format(value, LabelStyle.ACCESSIBILITY_LABEL, precision, grammar)
        // replace substitutes every "{value}" occurrence, not only the first.
        return format.replace("{value}", formattedValue)
    }

    /**
     * Formats a distance value to an accessibility label that can be read to the user.
     *
     * @param formatter A `DataFormatter` that formats to the user's locale.
     * @param value     A `Float` containing the distance value to format.
     * @return A formatted `String`.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDistance(formatter: DataFormatter, value: Float, precision: Double = precisionFor(value.toDouble())): String {
        // The default precision is computed from the widened value, so it matches what the Double
        // overload would pick for the same number.
        return formatDistance(formatter, value.toDouble(), precision)
    }

    /**
     * Formats a distance value to an accessibility label that can be read to the user.
     *
     * @param formatter A `DataFormatter` that formats to the user's locale.
     * @param value     A `double` containing the distance value to format.
     * @return A formatted `String`.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDistance(formatter: DataFormatter, value: Double, precision: Double = precisionFor(value)): String {
        // This path passes neither a label style nor a grammar list, unlike
        // formatTextWithDistanceValue.
        return formatter.numberFormat.format(value, precision)
    }

    /**
     * With no filters, any feature whose properties "type" is "crossing" qualifies; each given
     * filter must also match. Missing properties give an empty type and return false.
     */
    @JvmStatic
    @JvmOverloads
    fun isCrossingFeature(feature: GeoJsonFeature, filterOutputChannel: OutputChannel? = null, filterSign: Sign.Code? = null): Boolean {
        // path() never yields null for missing children, so missing keys produce empty text or
        // empty nodes instead of exceptions.
        if ("crossing" == feature.properties?.path("type")?.asText("")) {
            // The array is searched through Iterable.contains with JsonNode equality, so the
            // output channel must appear as a text node with exactly the raw value; a missing
            // "outputChannels" iterates as empty and rejects the feature.
            if (filterOutputChannel != null && !feature.properties.path("announcement").path("outputChannels")
                    .contains(JsonNodeFactory.instance.textNode(filterOutputChannel.mRawValue))
            ) {
                return false
            }
            // Compares the announcement's sign code text with the filter's raw value.
            if (filterSign != null && feature.properties.path("announcement").path("sign").path("code").asText("") != filterSign.mRawValue) {
                return false
            }

            return true
        }

        return false
    }

    /**
     * Applies isCrossingFeature without filters to each feature, so any crossing at all makes this
     * true.
     */
    @JvmStatic
    fun containsCrossingFeatures(geoJson: GeoJson): Boolean {
        // Both the declared type and the runtime class must be a feature collection; a null
        // features list also yields false.
        if (geoJson.type != GeoJson.Type.FEATURE_COLLECTION) return false
        val featureCollection = geoJson as? GeoJsonFeatureCollection ?: return false
        return featureCollection.features?.any { isCrossingFeature(it) } ?: false
    }

    /**
     * Decide which text should be used dependent on the direction of the track.
     *
     * @param angleToTrack the angle between your bearing and the bearing to the track
     * @see RouteMatching.trueNorthBearing
     */
    fun getMetaTextKeyFromAngle(angleToTrack: Float): MetaTextKey {
        // Example: a bearing of -60 gives left, 20 gives front, 90 gives right and 150 gives
        // behind. At the edges, -135 falls to left while 135 is behind, and -45 is front while 45
        // is right.
        val trueNorthBearingToTrack = RouteMatching.trueNorthBearing(angleToTrack)
        return when {
            trueNorthBearingToTrack < -MIN_ANGLE_TO_BE_CONSIDERED_WRONG_DIRECTION -> MetaTextKey.TRACK_IS_BEHIND
            trueNorthBearingToTrack >= MIN_ANGLE_TO_BE_CONSIDERED_WRONG_DIRECTION -> MetaTextKey.TRACK_IS_BEHIND
            trueNorthBearingToTrack < -MIN_ANGLE_TO_BE_CONSIDERED_WRONG_DIRECTION / 3 -> MetaTextKey.TRACK_IS_LEFT
            trueNorthBearingToTrack < MIN_ANGLE_TO_BE_CONSIDERED_WRONG_DIRECTION / 3 -> MetaTextKey.TRACK_IS_IN_FRONT
            else -> MetaTextKey.TRACK_IS_RIGHT
        }
    }

    @JvmStatic
    fun getMetaText(context: Context, featureCollection: GeoJsonFeatureCollection, metaTextKey: MetaTextKey): String {
        val meta = featureCollection["meta"] as? Map<*, *>
        val texts = meta?.get("texts") as? Map<*, *>

        return when (metaTextKey) {
            MetaTextKey.CLAUSE_LINKAGE -> (texts?.get(MetaTextKey.CLAUSE_LINKAGE.rawValue) as? String) ?: context.getString(R.string.clauseLinkage)
            MetaTextKey.BESIDE_THE_TRACK -> (texts?.get(MetaTextKey.BESIDE_THE_TRACK.rawValue) as? String) ?: context.getString(R.string.besideTheTrack)
            MetaTextKey.FAR_OFF_THE_TRACK -> (texts?.get(MetaTextKey.FAR_OFF_THE_TRACK.rawValue) as? String) ?: context.getString(R.string.farOffTheTrack)
            MetaTextKey.BACK_ON_THE_TRACK -> (texts?.get(MetaTextKey.BACK_ON_THE_TRACK.rawValue) as? String) ?: context.getString(R.string.backOnTheTrack)
            // This fallback is the walking variant of the wrong-direction text.
            MetaTextKey.WRONG_DIRECTION -> (texts?.get(MetaTextKey.WRONG_DIRECTION.rawValue) as? String) ?: context.getString(R.string.wrongDirectionWalking)
            MetaTextKey.TRACK_IS_BEHIND -> (texts?.get(MetaTextKey.TRACK_IS_BEHIND.rawValue) as? String) ?: context.getString(R.string.trackIsBehind)
            MetaTextKey.TRACK_IS_IN_FRONT -> (texts?.get(MetaTextKey.TRACK_IS_IN_FRONT.rawValue) as? String) ?: context.getString(R.string.trackIsInFront)
            MetaTextKey.TRACK_IS_LEFT -> (texts?.get(MetaTextKey.TRACK_IS_LEFT.rawValue) as? String) ?: context.getString(R.string.trackIsLeft)
            MetaTextKey.TRACK_IS_RIGHT -> (texts?.get(MetaTextKey.TRACK_IS_RIGHT.rawValue) as? String) ?: context.getString(R.string.trackIsRight)
        }
    }

    /**
     * Gets a default speed from the "settings" of a `"matched route"` `FeatureCollection`.
     *
     * @param featureCollection A `"matched route"` `FeatureCollection`.
     * @return The default speed or `null` if none is found (or the FeatureCollection not valid or similar).
     */
    @JvmStatic
    fun getDefaultSpeed(featureCollection: GeoJsonFeatureCollection): Double? {
        // Reads settings.speed from the collection and converts it through SpeedSettings.
        val settings = featureCollection["settings"] as? Map<*, *>
        // The as? cast binds before the elvis operator, so a missing map, a missing key or a speed
        // stored as another number type such as Int returns null.
        val value = settings?.get("speed") as? Double ?: return null
        return SpeedSettings.convert(value)
    }

    /**
     * Gets a drawable resource ID for a [Sign].
     *
     * @param sign A `Sign` from an output step announcement.
     * @return A drawable resource ID or `0` on unknown sign codes.
     */
    @JvmStatic
    fun drawableForSign(sign: Sign?): Int {
        // A null sign leaves the code null and falls to the else branch, which returns 0. Callers
        // must check for 0 before using the result as a resource.
        val code = sign?.alternateCode ?: sign?.code
        return when (code) {
            // Normal
            Sign.Code.TURNAROUND -> R.drawable.ic_sign_turnaround
            Sign.Code.FINISH -> R.drawable.ic_sign_finish
            Sign.Code.START -> R.drawable.ic_sign_start
            // Entering, entering by a different code and exiting a roundabout all share the enter
            // icon.
            Sign.Code.ROUNDABOUT_IN -> R.drawable.ic_sign_roundabout_enter
            Sign.Code.ROUNDABOUT_ENTER -> R.drawable.ic_sign_roundabout_enter
            Sign.Code.ROUNDABOUT_EXIT -> R.drawable.ic_sign_roundabout_enter
            Sign.Code.RIGHT_90 -> R.drawable.ic_sign_90_right
            Sign.Code.RIGHT_45 -> R.drawable.ic_sign_45_right
            Sign.Code.RIGHT_135 -> R.drawable.ic_sign_135_right
            Sign.Code.LEFT_90 -> R.drawable.ic_sign_90_left
            Sign.Code.LEFT_45 -> R.drawable.ic_sign_45_left
            Sign.Code.LEFT_135 -> R.drawable.ic_sign_135_left
            // Roundabout angles map to exit icons: 45 and 90 give one exit, 135 two, 180 three,
            // 225 four, and 270 and 315 five. Left and right turns share icons, and shouldFlipSign
            // mirrors the left ones.
            Sign.Code.ROUNDABOUT_RIGHT_45 -> R.drawable.ic_sign_roundabout_1_exit
            Sign.Code.ROUNDABOUT_RIGHT_90 -> R.drawable.ic_sign_roundabout_1_exit
            Sign.Code.ROUNDABOUT_RIGHT_135 -> R.drawable.ic_sign_roundabout_2_exit
            Sign.Code.ROUNDABOUT_RIGHT_180 -> R.drawable.ic_sign_roundabout_3_exit
            Sign.Code.ROUNDABOUT_RIGHT_225 -> R.drawable.ic_sign_roundabout_4_exit
            Sign.Code.ROUNDABOUT_RIGHT_270 -> R.drawable.ic_sign_roundabout_5_exit
            Sign.Code.ROUNDABOUT_RIGHT_315 -> R.drawable.ic_sign_roundabout_5_exit
            Sign.Code.ROUNDABOUT_LEFT_45 -> R.drawable.ic_sign_roundabout_1_exit
            Sign.Code.ROUNDABOUT_LEFT_90 -> R.drawable.ic_sign_roundabout_1_exit
            Sign.Code.ROUNDABOUT_LEFT_135 -> R.drawable.ic_sign_roundabout_2_exit
            Sign.Code.ROUNDABOUT_LEFT_180 -> R.drawable.ic_sign_roundabout_3_exit
            Sign.Code.ROUNDABOUT_LEFT_225 -> R.drawable.ic_sign_roundabout_4_exit
            Sign.Code.ROUNDABOUT_LEFT_270 -> R.drawable.ic_sign_roundabout_5_exit
            Sign.Code.ROUNDABOUT_LEFT_315 -> R.drawable.ic_sign_roundabout_5_exit
            // STRAIGHT_AHEAD and FOLLOW share the up-arrow icon.
            Sign.Code.STRAIGHT_AHEAD -> R.drawable.ic_sign_up
            Sign.Code.STREET_CROSSING -> R.drawable.ic_sign_street_crossing
            Sign.Code.FOLLOW -> R.drawable.ic_sign_up

            // Keeping left and right
            Sign.Code.FOLLOW_KEEP_RIGHT -> R.drawable.ic_sign_follow_keep_right
            Sign.Code.KEEP_RIGHT -> R.drawable.ic_sign_keep_right
            Sign.Code.FOLLOW_KEEP_LEFT -> R.drawable.ic_sign_follow_keep_left
            Sign.Code.KEEP_LEFT -> R.drawable.ic_sign_keep_left

            // Road types
            Sign.Code.BRIDGE -> R.drawable.ic_sign_bridge
            Sign.Code.FERRY -> R.drawable.ic_sign_ferry
            Sign.Code.TUNNEL -> R.drawable.ic_sign_tunnel
            Sign.Code.VIA_FERRATA -> R.drawable.ic_sign_via_ferrata
            else -> 0
        }
    }

    /**
     * Gets a string resource ID for a [Sign], i.e. a "turn" description.
     *
     * @param sign A `Sign` from an output step announcement.
     * @return A string resource ID or `0` on unknown sign codes.
     */
    @JvmStatic
    fun stringResForSign(sign: Sign?): Int {
        // Uses the same alternateCode-before-code rule as drawableForSign, so text and icon
        // describe the same code; null or unknown codes return 0.
        val code = sign?.alternateCode ?: sign?.code
        return when (code) {
            Sign.Code.TURNAROUND -> R.string.turnDirectionTurnaroundAt
            // FINISH reuses the destination-reached text that
            // ENDED_DESTINATION_REACHED_NAVIGATION_HEAD_RES_ID also points to.
            Sign.Code.FINISH -> R.string.nav_reached_destination
            Sign.Code.START -> R.string.start
            Sign.Code.ROUNDABOUT_IN -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_ENTER -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_EXIT -> R.string.turnDirectionRoundaboutAtExit
            Sign.Code.RIGHT_90 -> R.string.turnDirectionRightAt
            Sign.Code.RIGHT_45 -> R.string.turnDirectionSlighlyRightAt
            Sign.Code.RIGHT_135 -> R.string.turnDirectionSharpRightAt
            Sign.Code.LEFT_90 -> R.string.turnDirectionLeftAt
            Sign.Code.LEFT_45 -> R.string.turnDirectionSlighlyLeftAt
            Sign.Code.LEFT_135 -> R.string.turnDirectionSharpLeftAt
            // Every angled roundabout code, left or right, gets the generic entering text; the
            // exit count is shown only by the drawable.
            Sign.Code.ROUNDABOUT_RIGHT_45 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_90 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_135 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_180 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_225 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_270 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_RIGHT_315 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_45 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_90 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_135 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_180 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_225 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_270 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.ROUNDABOUT_LEFT_315 -> R.string.turnDirectionRoundaboutAtEnter
            Sign.Code.STRAIGHT_AHEAD -> R.string.turnDirectionStraightAheadAt
            // A street crossing is announced with the straight-ahead text.
            Sign.Code.STREET_CROSSING -> R.string.turnDirectionStraightAheadAt
            Sign.Code.FOLLOW -> R.string.turnDirectionFollowAtStreet

            // Keeping left and right
            Sign.Code.FOLLOW_KEEP_RIGHT -> R.string.turnDirectionKeepRightAt
            Sign.Code.KEEP_RIGHT -> R.string.turnDirectionKeepRightAt
            Sign.Code.FOLLOW_KEEP_LEFT -> R.string.turnDirectionKeepLeftAt
            Sign.Code.KEEP_LEFT -> R.string.turnDirectionKeepLeftAt

            // Road types
            Sign.Code.BRIDGE -> R.string.turnDirectionBridgeAt
            Sign.Code.FERRY -> R.string.turnDirectionRoadTypeFerry
            Sign.Code.TUNNEL -> R.string.turnDirectionTunnelAt
            Sign.Code.VIA_FERRATA -> R.string.turnDirectionRoadTypeViaFerrata
            else -> 0
        }
    }

    /**
     * A `Sign` is considered to be "flipped" if its image should be mirrored.
     *
     * @return `true` if mirroring the `Sign`s drawable resource on a vertical axis gives the desired result.
     * @see drawableForSign
     */
    fun shouldFlipSign(sign: Sign?): Boolean {
        // Only the seven left-hand roundabout codes return true, which pairs them with the
        // right-oriented exit icons they share in drawableForSign.
        val code = sign?.alternateCode ?: sign?.code
        return when (code) {
            Sign.Code.ROUNDABOUT_LEFT_45 -> true
            Sign.Code.ROUNDABOUT_LEFT_90 -> true
            Sign.Code.ROUNDABOUT_LEFT_135 -> true
            Sign.Code.ROUNDABOUT_LEFT_180 -> true
            Sign.Code.ROUNDABOUT_LEFT_225 -> true
            Sign.Code.ROUNDABOUT_LEFT_270 -> true
            Sign.Code.ROUNDABOUT_LEFT_315 -> true

            //Default
            else -> false
        }
    }

    @JvmStatic
    fun navigationQuantityFormat(context: Context): FilterQuery.QuantityFormat? {
        // A new DataFormatter is built on each call only to read the user's unit system.
        val unitSystem = DataFormatter.create(context).unitSystem
        // The when expression has no else branch, so a new UnitSystem value would have to be
        // mapped here before this compiles.
        return when (unitSystem) {
            UnitSystem.METRIC -> FilterQuery.QuantityFormat.METRIC
            UnitSystem.IMPERIAL -> FilterQuery.QuantityFormat.IMPERIAL
            UnitSystem.DEFAULT -> null //System default
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun sendDebugReport(context: Context, routeCourse: RouteCourse, callback: ResultListener<List<File>>) {
        // Gives Java callers a form without the screenshot, because the main overload declares a
        // default but has no @JvmOverloads.
        sendDebugReport(context, routeCourse, null, callback)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun sendDebugReport(context: Context, routeCourse: RouteCourse, screenshot: Bitmap? = null, callback: ResultListener<List<File>>) {
        // Files go to a "logs" folder inside the app-specific external files directory.
        val dir = File(context.getExternalFilesDir(null), "logs")
        // If the folder is missing and cannot be created, the callback gets an empty list and no
        // file is written. An IOException thrown later propagates and the callback is never
        // called.
        if (!dir.exists() && !dir.mkdirs()) {
            //Something went wrong: Can't create any debug-output
            callback.onResult(emptyList())
            return
        }

        // One timestamp names both files, so a JSON log and its screenshot can be paired by name.
        val timestamp = System.currentTimeMillis()

        val routeCourseLogFile = File(dir, "route_course_log_$timestamp.json")
        val routeCourseLogOutputStream = routeCourseLogFile.outputStream()
        val routeCourseLogWriter = routeCourseLogOutputStream.bufferedWriter()

        // Converting to a mutable ObjectNode tree lets the report add and move sections before it
        // is written.
        val objectNode = ObjectMappers.getSharedMapper().convertValue(routeCourse, ObjectNode::class.java)

        //Add some context to the route: the track features around the current location match
        val currentLocationMatchIndex = routeCourse.locationMatch.featureIndex
        if (currentLocationMatchIndex != null) {
            val routeFeatures = routeCourse.route.features
            // Takes a window of up to five features: two before the matched one, the match and two
            // after, clipped to the list bounds. Example: index 1 of 10 gives indices 0 to 3, and
            // index 9 gives 7 to 9.
            val routeFeaturesAroundLocationMatch = routeCourse.route.features.subList(
                /*fromIndex =*/ max(0, currentLocationMatchIndex - 2),
                /*toIndex   =*/ min(currentLocationMatchIndex + 3, routeFeatures.size)
            )
            // The sublist is stored as a POJO and only serialized when the whole tree is written
            // below.
            objectNode.putPOJO(
                "routeSection",
                GeoJsonFeatureCollection.builder().features(routeFeaturesAroundLocationMatch).build()
            )
        }

        //Prune route
        (objectNode.path("route") as ObjectNode).let { route ->
            val routeInput = route.remove("inputRoute")
            // remove returns null for an absent field, and set stores a null node in that case, so
            // all four keys always appear at the top level.
            val routeSources = route.remove("inputSources")
            val routeProfile = route.remove("inputProfile")
            val routeSpeed = route.remove("inputSpeed")

            //Put the important stuff back to top level
            objectNode.set<JsonNode>("inputRoute", routeInput)
            // Moving these fields to the top keeps the route's inputs visible at the head of the
            // report.
            objectNode.set<JsonNode>("inputSources", routeSources)
            objectNode.set<JsonNode>("inputProfile", routeProfile)
            objectNode.set<JsonNode>("inputSpeed", routeSpeed)
        }

        // copy() keeps the indentation setting off the shared mapper, so other users of that
        // mapper are unaffected.
        routeCourseLogWriter.write(
            ObjectMappers.getSharedMapper()
                .copy().enable(SerializationFeature.INDENT_OUTPUT)
                .writeValueAsString(objectNode)
        )
        // The buffered writer is never closed, so this flush is what pushes the buffered text into
        // the stream before the stream closes.
        routeCourseLogWriter.flush()

        // Closing the underlying stream releases the file; the writer's buffer is already empty
        // after the flush.
        routeCourseLogOutputStream.close()

        // The JSON log is always first; the PNG is added only when a screenshot was passed.
        val routeCourseFiles = mutableListOf<File>().apply {
            add(routeCourseLogFile)

            if (screenshot != null) {
                val mapScreenshotFile = File(dir, "route_course_map_$timestamp.png")
                val mapScreenshotOutputStream = mapScreenshotFile.outputStream()

                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, mapScreenshotOutputStream)
                mapScreenshotOutputStream.flush()
                mapScreenshotOutputStream.close()

                add(mapScreenshotFile)
            }
        }

        // The callback receives the written files; this method itself only writes them to disk.
        callback.onResult(routeCourseFiles)
    }

}
