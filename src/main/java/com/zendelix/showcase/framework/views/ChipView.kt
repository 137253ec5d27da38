/*
 * A label view that is built in code. Padding and icon spacing are set once, at construction. Each
 * property setter applies its value to the view straight away, so the properties can be set in any
 * order and set again later.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendelix.framework.util.DimensionUtils

/** A rounded label on a colour, with an optional icon before its text. */
class ChipView(context: Context) : AppCompatTextView(context) {

    init {
        // Horizontal padding is the value that DimensionUtils gives for 8. The vertical padding
        // and the gap between icon and text are each half of that value.
        val padding = DimensionUtils.dpToPx(context, 8f)
        setPadding(padding, padding / 2, padding, padding / 2)
        compoundDrawablePadding = padding / 2
    }

    @ColorRes
    var textColorRes: Int = 0
        set(value) {
            field = value
            // Takes a colour resource id, not a colour value. An id of 0, or one that is not a
            // colour, makes getColor throw.
            setTextColor(ContextCompat.getColor(context, value))
        }

    @ColorInt
    var color: Int = 0
        set(value) {
            field = value
            // Each colour change builds a new rounded background, which replaces any background
            // set earlier.
            background = GradientDrawable().apply {
                cornerRadius = DimensionUtils.dpToPx(context, 16f).toFloat()
                setColor(value)
            }
        }

    var icon: Drawable? = null
        set(value) {
            field = value
            setCompoundDrawablesRelativeWithIntrinsicBounds(value, null, null, null)
        }
}
