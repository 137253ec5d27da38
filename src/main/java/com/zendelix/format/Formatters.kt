package com.zendelix.format

import android.content.Context
import android.text.format.DateUtils
import com.zendelix.text.CoordinateSystem
import com.zendelix.text.LabelStyle
import java.text.NumberFormat
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.Locale

/** Altitudes in metres, e.g. "1,234 m". */
class AltitudeFormatter(private val locale: Locale) {

    fun format(metres: Number): String =
        NumberFormat.getIntegerInstance(locale).format(Math.round(metres.toDouble())) + " m"
}

/** Distances in metres: under 1 km in m, from 1 km in km with one decimal, e.g. "12.3 km". */
class DistanceFormatter(private val locale: Locale) {

    fun format(metres: Double): String = format(metres, null)

    fun format(metres: Int): String = format(metres.toDouble(), null)

    /** [LabelStyle.VALUE_ONLY] leaves the unit out; [unitOf] picks the unit, e.g. "0.8" for 800 m of 9 km. */
    fun format(metres: Double, style: LabelStyle?, unitOf: Double = metres): String {
        val kilometres = unitOf >= 1000
        val number = NumberFormat.getNumberInstance(locale).apply {
            maximumFractionDigits = if (kilometres) 1 else 0
        }.format(if (kilometres) metres / 1000 else metres)
        return if (style == LabelStyle.VALUE_ONLY) number else number + if (kilometres) " km" else " m"
    }
}

/** Shares given in percent (0 to 100), e.g. "45%". */
class PercentageFormatter(private val locale: Locale) {

    fun format(percent: Double): FormattedValue {
        val text = NumberFormat.getPercentInstance(locale).format(percent / 100)
        return FormattedValue(text, text)
    }
}

/** Durations in minutes, as hours and minutes, e.g. "2:05 h". */
class DurationFormatter {

    fun format(minutes: Number): FormattedValue {
        val total = Math.round(minutes.toDouble())
        val raw = String.format(Locale.ROOT, "%d:%02d", total / 60, total % 60)
        return FormattedValue(raw, "$raw h")
    }
}

/** Speeds in km/h with one decimal, e.g. "4.5 km/h". */
class SpeedFormatter(private val locale: Locale) {

    fun format(kilometresPerHour: Number): FormattedValue {
        val raw = NumberFormat.getNumberInstance(locale).apply { maximumFractionDigits = 1 }
            .format(kilometresPerHour.toDouble())
        return FormattedValue(raw, "$raw km/h")
    }
}

/** Temperatures in degrees Celsius: the raw value "12°" and the full text "12 °C". */
class TemperatureFormatter(private val locale: Locale) {

    fun format(celsius: Int): FormattedValue {
        val number = NumberFormat.getIntegerInstance(locale).format(celsius)
        return FormattedValue("$number°", "$number °C")
    }
}

/** Dates given as ISO-8601 timestamps, as the server sends them. */
class DateFormatter(private val context: Context) {

    fun forDate(timestamp: String?): FormattedDate {
        val millis = try {
            timestamp?.let { OffsetDateTime.parse(it).toInstant().toEpochMilli() }
        } catch (e: DateTimeParseException) {
            null
        }
        return FormattedDate(context, millis)
    }
}

/** One date; empty when the timestamp was missing or unreadable. */
class FormattedDate(private val context: Context, private val millis: Long?) {

    /** [flags] are those of [DateUtils.formatDateTime]. */
    fun format(flags: Int): String = millis?.let { DateUtils.formatDateTime(context, it, flags) } ?: ""

    /** The date with the month's name, as a screen reader speaks it. */
    fun formatForAccessibility(): String =
        format(DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
}

/** Fixed values of the formats. */
object Static {
    const val DEFAULT_DISTANCE_UNIT: String = "km"
}

/** Headings in degrees: "45° NE", spoken "45 degrees northeast". */
class DirectionFormatter(private val locale: Locale) {

    fun format(degrees: Int): Direction = Direction(locale, (degrees % 360 + 360) % 360)

    class Direction(private val locale: Locale, private val degrees: Int) {
        private val index get() = Math.round(degrees / 45f) % 8

        fun resolve(): String = "${NumberFormat.getIntegerInstance(locale).format(degrees)}° ${SHORT[index]}"

        fun resolve(style: LabelStyle): String =
            if (style == LabelStyle.ACCESSIBILITY_LABEL) "$degrees degrees ${SPOKEN[index]}" else resolve()
    }

    private companion object {
        val SHORT = listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
        val SPOKEN = listOf("north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest")
    }
}

/** Positions, e.g. "46.07000° N, 11.12000° E" in [CoordinateSystem.GEOGRAPHIC]. */
class CoordinateFormatter(private val locale: Locale) {

    fun format(latitude: Double, longitude: Double): Coordinates = Coordinates(locale, latitude, longitude)

    class Coordinates(private val locale: Locale, private val latitude: Double, private val longitude: Double) {
        private var system = CoordinateSystem.GEOGRAPHIC

        fun inSystem(system: CoordinateSystem): Coordinates = apply { this.system = system }

        fun resolve(): String = String.format(locale, "%.5f° %s, %.5f° %s",
            Math.abs(latitude), if (latitude >= 0) "N" else "S", Math.abs(longitude), if (longitude >= 0) "E" else "W")
    }
}
