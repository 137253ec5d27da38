package com.zendelix.framework.display

/** A screen's density class, with the ending of the weather icon files made for it. */
enum class Density(val weatherSuffix: String) {
    MDPI(".png"),
    HDPI("@1.5x.png"),
    XHDPI("@2x.png"),
    XXHDPI("@3x.png"),
    XXXHDPI("@4x.png")
}
