package com.zendelix.showcase.framework.views

import android.view.View
import android.view.ViewGroup

object ViewUtils {

    /** The direct children of [viewGroup], in order. */
    @JvmStatic
    fun getChildren(viewGroup: ViewGroup): List<View> = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }
}
