package com.zendelix.framework.display

import android.content.res.Resources
import android.util.DisplayMetrics
import java.util.Locale

/** A screen's density class, with the ending of the weather icon files made for it. */
enum class Density(val weatherSuffix: String) {
    MDPI(".png"),
    HDPI("@1.5x.png"),
    XHDPI("@2x.png"),
    XXHDPI("@3x.png"),
    XXXHDPI("@4x.png");

    /** The density's name as image services take it: "mdpi", "hdpi", ... */
    fun toDensityString(): String = name.lowercase(Locale.ROOT)

    companion object {
        /** The density class of the screen: the nearest at or above its dots per inch. */
        @JvmStatic
        fun from(resources: Resources): Density = when (resources.displayMetrics.densityDpi) {
            in 0..DisplayMetrics.DENSITY_MEDIUM -> MDPI
            in 0..DisplayMetrics.DENSITY_HIGH -> HDPI
            in 0..DisplayMetrics.DENSITY_XHIGH -> XHDPI
            in 0..DisplayMetrics.DENSITY_XXHIGH -> XXHDPI
            else -> XXXHDPI
        }
    }
}
