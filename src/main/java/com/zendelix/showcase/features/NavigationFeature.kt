package com.zendelix.showcase.features

import android.content.Context
import com.zendelix.navigation.R

/** Turn-by-turn navigation along a tour, switched on or off for the app by its resources. */
object NavigationFeature {

    @JvmStatic
    fun isEnabled(context: Context): Boolean = context.resources.getBoolean(R.bool.navigation__enabled)
}
