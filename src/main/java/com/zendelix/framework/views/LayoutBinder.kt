package com.zendelix.framework.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/** An inflated layout and the lookup of its views. */
class LayoutBinder private constructor(val root: View) {

    fun <T : View> findViewById(@IdRes id: Int): T = root.findViewById(id)

    companion object {
        /** Inflates a fragment's layout; the container only gives the layout parameters. */
        @JvmStatic
        fun inflate(@LayoutRes layout: Int, inflater: LayoutInflater, container: ViewGroup?): LayoutBinder =
            LayoutBinder(inflater.inflate(layout, container, false))

        /** Inflates a layout into [parent], as a view does with its own content. */
        @JvmStatic
        fun inflate(@LayoutRes layout: Int, context: Context, parent: ViewGroup): LayoutBinder =
            LayoutBinder(LayoutInflater.from(context).inflate(layout, parent, true))
    }
}
