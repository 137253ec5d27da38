package com.zendelix.showcase.framework

import android.graphics.Color
import androidx.annotation.ColorInt

/** Colours as the server writes them ("#RRGGBB", "#AARRGGBB"). */
object ColorParser {

    /** The colour, or null when there is none or it can't be read. */
    @JvmStatic
    @ColorInt
    fun parse(color: String?): Int? = color?.let { runCatching { Color.parseColor(it) }.getOrNull() }
}
