package com.zendelix.format

import android.content.Context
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

    companion object {
        @JvmStatic
        fun create(context: Context): DataFormatter =
            DataFormatter(context, context.resources.configuration.locales[0])
    }
}
