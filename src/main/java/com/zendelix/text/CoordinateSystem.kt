package com.zendelix.text

/** The systems that positions are written in. */
enum class CoordinateSystem {
    /** Latitude and longitude in degrees. */
    GEOGRAPHIC
}
