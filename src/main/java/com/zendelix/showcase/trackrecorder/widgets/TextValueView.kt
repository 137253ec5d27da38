/*
 * Builds a vertical pair of text views from a layout and sets only the subtext, taking a string
 * resource and an optional start icon. Subclasses reach both views through the protected fields to
 * show their value.
 */
package com.zendelix.showcase.trackrecorder.widgets

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import de.alpstein.alpregio.Trentino.R

/**
 * A composite view that contains a title and subtitle [TextView].
 *
 * Also useful as a base class for custom [View]s.
 */
open class TextValueView(
    context: Context,
    @StringRes
    subtextResId: Int,
    @DrawableRes
    drawableResId: Int
) : LinearLayout(context) {

    /**
     * Assigned in initLayout during construction, so subclasses can use it once the base
     * constructor has run.
     */
    protected lateinit var textView: TextView
    protected lateinit var subtextView: TextView

    init {
        initLayout(context, context.getString(subtextResId), drawableResId)
    }

    private fun initLayout(context: Context, subtext: String?, @DrawableRes drawableResId: Int) {
        View.inflate(context, R.layout.view_text_value, this)
        orientation = VERTICAL

        textView = findViewById(R.id.text_value_text)
        subtextView = findViewById(R.id.text_value_subtext)

        subtext?.let { subtextView.text = it }
        // Passing -1 skips the icon. The zeros leave the top, end and bottom drawables empty.
        if (drawableResId != -1) {
            subtextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableResId, 0, 0, 0)
        }
    }
}
