package com.zendelix.format

import android.content.Context
import androidx.preference.PreferenceManager
import com.zendelix.units.DistanceFormat
import com.zendelix.units.UnitSystem
import de.alpstein.alpregio.Trentino.R
import java.util.Locale

/**
 * Formats the app's values (altitudes, dates, distances, shares, durations, speeds) for the
 * user's language. Distances are given in metres, durations in minutes and speeds in km/h.
 */
class DataFormatter private constructor(private val context: Context, val locale: Locale) {

    fun altitudeFormatter(): AltitudeFormatter = AltitudeFormatter(locale)

    fun dateFormatter(): DateFormatter = DateFormatter(context)

    fun distanceFormatter(): DistanceFormatter = DistanceFormatter(locale)

    fun percentageFormatter(): PercentageFormatter = PercentageFormatter(locale)

    fun durationFormatter(): DurationFormatter = DurationFormatter()

    fun speedFormatter(): SpeedFormatter = SpeedFormatter(locale)

    fun directionFormatter(): DirectionFormatter = DirectionFormatter(locale)

    fun coordinateFormatter(): CoordinateFormatter = CoordinateFormatter(locale)

    /** The distance units chosen in the app's settings. */
    val unitSystem: UnitSystem
        get() = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.preference_key_app_general_distance_unit_system), null)
            .let { value -> UnitSystem.values().firstOrNull { it.name.equals(value, true) } ?: UnitSystem.DEFAULT }

    /** Distances in the chosen units; by default imperial in the US only. */
    val numberFormat: DistanceFormat
        get() = DistanceFormat(locale, unitSystem == UnitSystem.IMPERIAL || unitSystem == UnitSystem.DEFAULT && locale.country == "US")

    /** [metersPerSecond] as km/h, e.g. "4.5 km/h". */
    fun formatSpeed(context: Context, metersPerSecond: Double): CharSequence = speedFormatter().format(metersPerSecond * 3.6).fullText()

    /** [milliseconds] as hours and minutes, e.g. "2:05 h". */
    fun formatDuration(context: Context, milliseconds: Long): CharSequence = durationFormatter().format(milliseconds / 60_000.0).fullText()

    fun formatAltitude(context: Context, meters: Double): CharSequence = altitudeFormatter().format(meters)

    fun formatDistance(context: Context, meters: Double): CharSequence = distanceFormatter().format(meters)

    companion object {
        @JvmStatic
        fun create(context: Context): DataFormatter =
            DataFormatter(context, context.resources.configuration.locales[0])

        @JvmStatic
        fun create(context: Context, locale: Locale): DataFormatter = DataFormatter(context, locale)
    }
}
