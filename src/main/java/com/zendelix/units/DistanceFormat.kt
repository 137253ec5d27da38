package com.zendelix.units

import com.zendelix.text.LabelStyle
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Distances given in metres, in metres and kilometres or, for [imperial], in feet and miles. Below
 * one kilometre (mile) the value is rounded to the given precision; above, it has one decimal.
 */
class DistanceFormat(private val locale: Locale, private val imperial: Boolean) {

    enum class DistanceGrammar {
        /** German dative after "in": "in 100 Metern". */
        FLEXED_FORM_FOR_DISTANCES_IN_GERMAN
    }

    fun format(meters: Double, precision: Double): String = format(meters, LabelStyle.FULL, precision, emptyList())

    /** [LabelStyle.ACCESSIBILITY_LABEL] spells the unit out, as a screen reader or the voice guidance speaks it. */
    fun format(meters: Double, style: LabelStyle, precision: Double, grammar: List<DistanceGrammar>): String {
        val large = if (imperial) meters / 1609.344 else meters / 1000
        val number = if (large >= 1) {
            NumberFormat.getNumberInstance(locale).apply { maximumFractionDigits = 1 }.format(large)
        } else {
            val small = if (imperial) meters / 0.3048 else meters
            NumberFormat.getIntegerInstance(locale).format((small / precision).roundToLong() * precision.roundToLong())
        }
        val units = when {
            style == LabelStyle.VALUE_ONLY -> return number
            style != LabelStyle.ACCESSIBILITY_LABEL -> if (imperial) listOf("ft", "mi") else listOf("m", "km")
            imperial -> listOf("feet", "miles")
            locale.language != "de" -> listOf("meters", "kilometers")
            DistanceGrammar.FLEXED_FORM_FOR_DISTANCES_IN_GERMAN in grammar -> listOf("Metern", "Kilometern")
            else -> listOf("Meter", "Kilometer")
        }
        return number + " " + units[if (large >= 1) 1 else 0]
    }
}
