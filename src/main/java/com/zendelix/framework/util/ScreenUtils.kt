/*
 * Gives the width and height in pixels that the context's resources report as display metrics.
 */
package com.zendelix.framework.util

import android.content.Context
import android.util.Size

/** The screen's size in pixels. */
object ScreenUtils {

    @JvmStatic
    fun get(context: Context): Size =
        context.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
}
