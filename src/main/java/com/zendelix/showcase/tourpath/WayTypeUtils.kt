/*
 * Derives chart and statistics data from tour paths. buildWayTypeInfo turns the "segment" features
 * of each path segment into way-type elements, placed as fractions of the path's summary length,
 * plus one legend entry per way type with summed lengths. withLocationAltitudes copies a path
 * while filling in addresses, titles and altitudes from AdditionalLocationDataCache. For manual
 * segments it also rewrites the geometry and re-derives stats through toFeatureCollection when an
 * altitude changed. toFeatureCollection and toLineStringCollection both attach the calculateStats
 * map under "meta" on a normalized collection; the latter first drops consecutive duplicate
 * coordinates.
 */
package com.zendelix.showcase.tourpath

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.RoutingModule
import com.zendelix.sdk.api.util.DurationCalculator
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.GeoJsonFeature
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.geojson.GeoJsonGeometry
import com.zendelix.sdk.objects.geojson.GeoJsonUtils
import com.zendelix.sdk.objects.geojson.LineString
import com.zendelix.sdk.objects.geojson.MultiPoint
import com.zendelix.sdk.objects.geojson.Point
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.geojson.edit.WayType
import com.zendelix.sdk.objects.ooi.Element
import com.zendelix.sdk.objects.ooi.LegendEntry
import com.zendelix.sdk.objects.ooi.WayTypeInfo
import com.zendelix.sdk.utils.AscentDescent
import com.zendelix.showcase.framework.util.ItemTextFormatter
import com.zendelix.showcase.framework.util.SegmentMetaBuilders

object WayTypeUtils {

    /**
     * True only for MANUAL, GPX or RECORDED; a null receiver or any other type gives false.
     */
    internal val InputType?.isUserInput: Boolean
        @JvmStatic
        get() = this == InputType.MANUAL || this == InputType.GPX || this == InputType.RECORDED

    /**
     * A segment with null meta has a null input type and therefore counts as having no user input.
     */
    internal val Segment.hasUserInput: Boolean
        @JvmStatic
        get() = meta?.inputType.isUserInput

    /**
     * Walks the segments in order, with summaryFrom holding the share of the total summary length
     * covered by earlier segments. Each accepted feature becomes an Element and adds its length to
     * one LegendEntry per way type. Because mutableMapOf keeps insertion order, the legend lists
     * way types in order of first appearance.
     */
    @JvmStatic
    fun buildWayTypeInfo(
        context: Context,
        path: TourPath,
    ): WayTypeInfo {

        val legendEntriesByType = mutableMapOf<WayType, LegendEntry>()
        val elements = mutableListOf<Element>()

        var summaryFrom = 0.0
        var summaryTo = 0.0
        path.segments.forEach { segment ->
            val segmentLength = segment.length
            val summaryLength = path.meta.summary.length
            // Maps a position within the segment into the whole path. For example, a 2 km segment
            // of a 10 km path gives a factor of 0.2, so with summaryFrom at 0.3 a feature "from"
            // of 0.5 becomes 0.4.
            val segmentFactor = segmentLength / summaryLength
            segment.asGeoJson().features.forEach { feature ->
                val type = feature.properties?.path("type")?.asText()
                // Only features typed "segment" count. Others are skipped without advancing
                // summaryTo.
                if ("segment" != type) {
                    return@forEach
                }

                // A missing "from" or "to" reads as NaN, which the fallback below detects.
                var from = feature.properties.path("from").asDouble(Double.NaN) * segmentFactor + summaryFrom
                var to = feature.properties.path("to").asDouble(Double.NaN) * segmentFactor + summaryFrom

                val wayType = WayType.from(feature.properties.path("waytype").asText())
                if (wayType == null) {
                    return@forEach
                }

                // summaryFeatureFactor is this feature's share of the total summary length.
                // summaryTo accumulates these shares across all segments.
                val featureLength = GeoJsonUtils.length(feature.geometry.asFeature())
                val summaryFeatureFactor = featureLength / path.meta.summary.length
                // Without stored positions, features are laid end to end. For example, after
                // shares of 0.1 and 0.25, a feature with a share of 0.05 spans 0.35 to 0.4.
                if (from.isNaN() || to.isNaN()) {
                    from = summaryTo
                    to = summaryTo + summaryFeatureFactor
                }

                // Build title
                val title = context.getString(wayType.titleRes)

                // Build color
                val color = wayType.color

                // Build legend entry
                val existingLegendEntry = legendEntriesByType[wayType]
                // A repeated way type only extends the existing entry's length, keeping the title
                // and color from its first occurrence.
                val newLegendEntry = if (existingLegendEntry != null) {
                    existingLegendEntry.newBuilder()
                            .length(existingLegendEntry.length + featureLength)
                            .build()
                } else {
                    LegendEntry.builder()
                            .type(wayType)
                            .title(title)
                            .color(color)
                            .length(featureLength)
                            .build()
                }

                legendEntriesByType[wayType] = newLegendEntry

                elements += Element.builder()
                        .type(wayType)
                        .from(from)
                        .to(to)
                        .title(title)
                        .build()

                // summaryTo advances for every accepted feature, including those with stored
                // positions. The fallback therefore resumes from the sum of all prior shares, not
                // from the last computed "to".
                summaryTo += summaryFeatureFactor
            }
            // Advanced only after all of this segment's features, so the next segment's features
            // are offset by this segment's whole share.
            summaryFrom += segmentFactor
        }

        return WayTypeInfo.builder()
                .legend(legendEntriesByType.values.toList())
                .elements(elements)
                .build()
    }

    /**
     * Retrieves the address and altitude for the point of each segment of the given path (and the
     * altitudes of the coordinates of manually created segments) and returns an updated path.
     */
    @JvmStatic
    fun withLocationAltitudes(path: TourPath, additionalLocationDataCache: AdditionalLocationDataCache): TourPath {
        // Segments are rebuilt in input order, and a segment without a point is copied unchanged.
        val updatedSegments = mutableListOf<Segment>()

        path.segments.forEach { segment ->
            var updatedSegment = segment

            val location = segment.point

            if (location != null) {
                // A single cache lookup yields an (address, altitude) pair. Either half may be
                // null, and each is applied independently.
                val addressAltitude = additionalLocationDataCache.lookupAddressAndAltitude(location)
                val address = addressAltitude.first

                if (address != null) {
                    // A custom title is kept; otherwise the formatted address becomes the title.
                    val title = if (ItemTextFormatter.hasCustomTitle(segment)) segment.meta?.title else ItemTextFormatter.formatAddress(address)
                    updatedSegment = updatedSegment.newBuilder()
                            .meta(
                                    SegmentMetaBuilders.metaBuilder(segment.meta)
                                            .title(title)
                                            .address(address)
                                            .build())
                            .build()
                }

                val altitude = addressAltitude.second
                if (altitude != null) {
                    // The altitude is truncated to Int. This meta build starts from
                    // updatedSegment.meta, so the title and address set above survive.
                    val updatedLocation = location.newBuilder().altitude(altitude.toInt()).build()
                    updatedSegment = updatedSegment.newBuilder()
                            .meta(SegmentMetaBuilders.metaBuilder(updatedSegment.meta).point(updatedLocation).build())
                            .build()
                }

                // Only manual segments get their geometry altitudes refreshed, judged by the
                // original segment's input type.
                if (segment.meta?.inputType == InputType.MANUAL) {
                    val updatedFeatures = mutableListOf<GeoJsonFeature>()
                    var altitudesChanged = false
                    // A segment without main geometry yields no features, so its main is rebuilt
                    // from an empty merge.
                    val geoJsonFeatures = updatedSegment.main?.features ?: mutableListOf()

                    geoJsonFeatures.forEach { feature ->
                        var updatedFeature = feature

                        // Line and multipoint features get one lookup per coordinate. Coordinates
                        // with a cached altitude take it; the others stay as they are.
                        if (feature.geometry.type == GeoJson.Type.LINE_STRING || feature.geometry.type == GeoJson.Type.MULTI_POINT) {
                            val updatedGeometryLocations = mutableListOf<ApiLocation>()
                            val coordinates = feature.joinedCoordinates()
                            coordinates.forEach { coordLocation ->
                                var updatedCoordLocation = coordLocation

                                val coordAltitude = additionalLocationDataCache.lookupAddressAndAltitude(coordLocation).second
                                if (coordAltitude != null) {
                                    val coordAltitudeInt = coordAltitude.toInt()
                                    // altitudesChanged latches true once any looked-up altitude
                                    // differs after Int truncation. For example, a cached 512.7
                                    // against a stored 512 still counts as unchanged.
                                    if (altitudesChanged || coordAltitudeInt != coordLocation.altitude.toInt()) {
                                        altitudesChanged = true
                                    }
                                    updatedCoordLocation = coordLocation.newBuilder()
                                            .altitude(coordAltitudeInt)
                                            .build()
                                }

                                updatedGeometryLocations += updatedCoordLocation
                            }

                            val updatedGeometry: GeoJsonGeometry =
                                    if (feature.geometry.type == GeoJson.Type.LINE_STRING)
                                        LineString.builder().coordinates(updatedGeometryLocations).build()
                                    else
                                        MultiPoint.builder().coordinates(updatedGeometryLocations).build()
                            updatedFeature = feature.newBuilder().geometry(updatedGeometry).build()
                        }

                        // A point feature keeps its own first coordinate unless the segment point
                        // has a cached altitude. In that case it is replaced by the segment point
                        // carrying that altitude.
                        if (feature.geometry.type == GeoJson.Type.POINT) {
                            var point = feature.joinedCoordinates().first()

                            // The point feature takes the altitude of the segment's point
                            val coordAltitude = additionalLocationDataCache.lookupAddressAndAltitude(location).second
                            if (coordAltitude != null) {
                                val coordAltitudeInt = coordAltitude.toInt()
                                if (altitudesChanged || coordAltitudeInt != location.altitude.toInt()) {
                                    altitudesChanged = true
                                }
                                point = location.newBuilder().altitude(coordAltitudeInt).build()
                            }

                            updatedFeature = updatedFeature.newBuilder().geometry(Point.builder().coordinates(point).build()).build()
                        }

                        updatedFeatures += updatedFeature
                    }

                    // The segment's routing speed falls back to the routing default, then to NaN.
                    // calculateStats treats NaN as the default speed again.
                    val speed = segment.meta?.routing?.speed ?: RoutingModule.DEFAULT_ROUTING.speed.default
                    // If no altitude changed and main exists, only the features are swapped into
                    // the existing collection. Otherwise the features are merged and rewrapped
                    // with freshly calculated stats.
                    updatedSegment = updatedSegment.newBuilder()
                            .from(if (!altitudesChanged && updatedSegment.main != null)
                                updatedSegment.main.newBuilder().features(updatedFeatures).build()
                            else
                                toFeatureCollection(GeoJsonUtils.merge(updatedFeatures), speed ?: Double.NaN))
                            .build()
                }
            }

            updatedSegments += updatedSegment
        }

        return path.newBuilder().segments(updatedSegments).build()
    }

    /**
     * Returns ascent, descent, length and duration in minutes. The speed is read as km/h, since
     * dividing by 3.6 turns it into metersPerSecond.
     */
    @JvmStatic
    fun calculateStats(geoJson: GeoJson, speed: Double, categoryTree: CategoryTree?): Map<String, Double> {
        val length = GeoJsonUtils.length(geoJson)
        val ascentDescent = AscentDescent.calculateFor(geoJson.joinedCoordinates())
        var durationInSeconds = DurationCalculator.calculateDuration(geoJson.joinedCoordinates(), categoryTree)

        // If no duration could be estimated from the available locations, calculate one based on the
        // given speed.
        if (durationInSeconds == 0.0) {
            var metersPerSecond = speed
            if (!metersPerSecond.isNaN()) {
                metersPerSecond /= 3.6
            }
            if (metersPerSecond.isNaN() || metersPerSecond == 0.0) {
                metersPerSecond = RoutingModule.DEFAULT_ROUTING.speed.default / 3.6
            }
            // A non-positive speed, such as a negative input, gives zero duration instead of a
            // negative or infinite one.
            durationInSeconds = if (metersPerSecond <= 0.0) 0.0 else length / metersPerSecond
        }

        return mapOf(
                "ascent" to ascentDescent[0],
                "descent" to ascentDescent[1],
                "length" to length,
                "duration" to durationInSeconds / 60.0)
    }

    /**
     * Removes any entries that are equal to the previous entry.
     */
    @JvmStatic
    private fun List<ApiLocation>.removeConsecutiveDuplicates(): List<ApiLocation> {
        val locationsWithoutDuplicates = this.toMutableList()

        var lastLocation: ApiLocation? = null
        // lastLocation follows every element, even removed ones, so runs like A, A, A collapse to
        // A while A, B, A is kept. Matching uses ApiLocation equality.
        with(locationsWithoutDuplicates.iterator()) {
            while (hasNext()) {
                val currentLocation = next()
                if (lastLocation == currentLocation) {
                    remove()
                }
                lastLocation = currentLocation
            }
        }

        return locationsWithoutDuplicates.toList()
    }

    /**
     * Deduplicating first means both the geometry and its stats ignore repeated consecutive
     * coordinates. The stats map is stored under the "meta" key of the normalized collection.
     */
    @JvmStatic
    fun toLineStringCollection(coordinates: List<ApiLocation>, speed: Double = Double.NaN, categoryTree: CategoryTree? = null): GeoJsonFeatureCollection {
        val geoJson = LineString.builder().coordinates(coordinates.removeConsecutiveDuplicates()).build()
        val stats = calculateStats(geoJson, speed, categoryTree)
        return GeoJsonUtils.normalize(geoJson)
                .newBuilder()
                .set("meta", stats)
                .build()
    }

    /**
     * Like toLineStringCollection but for any geometry and without deduplication.
     * withLocationAltitudes uses it when rebuilding manual segments.
     */
    @JvmStatic
    fun toFeatureCollection(geoJson: GeoJson, speed: Double = Double.NaN, categoryTree: CategoryTree? = null): GeoJsonFeatureCollection {
        val stats = calculateStats(geoJson, speed, categoryTree)
        return GeoJsonUtils.normalize(geoJson).newBuilder()
                .set("meta", stats)
                .build()
    }

    /**
     * The when is exhaustive over WayType, so a new constant needs a color here before the code
     * compiles.
     */
    private val WayType.color: String
        get() {
            return when (this) {
                WayType.UNKNOWN -> "#ababab"
                WayType.ASPHALT -> "#7b7b7b"
                WayType.WAY -> "#6dbf56"
                WayType.PATH -> "#ff6060"
                WayType.GRAVEL -> "#5a88ca"
                WayType.WITHOUT_WAY -> "#cc5cae"
                WayType.CARRY -> "#5cccc5"
                WayType.STREET -> "#3f3f3f"
                WayType.FERRY -> "#56a6bf"
                WayType.LIFT -> "#9456bf"
                WayType.FERRATA -> "#eda247"
                WayType.MOUNTAINEERING -> "#dcd46e"
                WayType.CHAIN -> "#996a53"
            }
        }

    /**
     * Localized title resources used for both legend entries and elements. CARRY maps to the push
     * string.
     */
    private val WayType.titleRes: Int
        get() {
            return when (this) {
                WayType.UNKNOWN -> R.string.roadSurface_unknown
                WayType.ASPHALT -> R.string.roadSurface_asphalt
                WayType.WAY -> R.string.roadSurface_way
                WayType.PATH -> R.string.roadSurface_path
                WayType.GRAVEL -> R.string.roadSurface_gravel
                WayType.WITHOUT_WAY -> R.string.roadSurface_withoutWay
                WayType.CARRY -> R.string.roadSurface_push
                WayType.STREET -> R.string.roadSurface_street
                WayType.FERRY -> R.string.roadSurface_ferry
                WayType.LIFT -> R.string.roadSurface_lift
                WayType.FERRATA -> R.string.roadSurface_ferrata
                WayType.MOUNTAINEERING -> R.string.roadSurface_mountaineering
                WayType.CHAIN -> R.string.roadSurface_chain
            }
        }
}
