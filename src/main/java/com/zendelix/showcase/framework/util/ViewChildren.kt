package com.zendelix.showcase.framework.util

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/** Styles that mark a view or a text among its siblings. */
object ViewChildren {

    /** Gives a clickable view the theme's touch feedback. */
    @JvmStatic
    fun highlight(view: View) {
        val value = TypedValue()
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId)
        }
    }

    /** Sets a text in bold. */
    @JvmStatic
    fun emphasize(textView: TextView) {
        textView.setTypeface(textView.typeface, Typeface.BOLD)
    }
}
