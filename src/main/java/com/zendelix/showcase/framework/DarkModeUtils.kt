package com.zendelix.showcase.framework

import android.content.Context
import android.content.res.Configuration

/** Reads the screen's appearance. */
object DarkModeUtils {

    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** A screen of 600 dp or more on its shorter side. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
