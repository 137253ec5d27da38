package com.zendelix.showcase.framework

import androidx.annotation.ColorInt

/** Reads colours given as text. */
object ColorUtils {

    /** The colour of "#RRGGBB" (or "#AARRGGBB"), or [default] when there is none or it is unreadable. */
    @JvmStatic
    @ColorInt
    fun colorOrDefault(color: String?, @ColorInt default: Int): Int =
        ColorParser.parse(color) ?: default
}
