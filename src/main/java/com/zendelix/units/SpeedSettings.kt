package com.zendelix.units

/**
 * The units that speeds and times are given in: [speed] is the user's speed unit (km/h unless set
 * to mph), [time] the unit of location timestamps (ms).
 */
object SpeedSettings {

    enum class SpeedUnit(private val metersPerSecond: Double) {
        KILOMETERS_PER_HOUR(1 / 3.6),
        MILES_PER_HOUR(0.44704);

        fun toMetersPerSecond(value: Double): Double = value * metersPerSecond
    }

    enum class TimeBase(private val seconds: Double) {
        MILLISECONDS(0.001);

        fun toSeconds(value: Long): Double = value * seconds
    }

    @JvmStatic
    var speedUnit = SpeedUnit.KILOMETERS_PER_HOUR

    @JvmStatic
    fun speed(): SpeedUnit = speedUnit

    @JvmStatic
    fun time(): TimeBase = TimeBase.MILLISECONDS

    /** A routing speed in km/h, as the navigation GeoJSON gives it, in m/s; null unless positive. */
    @JvmStatic
    fun convert(kilometersPerHour: Double): Double? = if (kilometersPerHour > 0) kilometersPerHour / 3.6 else null
}
