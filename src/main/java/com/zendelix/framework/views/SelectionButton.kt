package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A row to tap that opens a choice: its label (android:text) and, below it, the value chosen. */
class SelectionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val label = TextView(context)
    private val value = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        label.text = a.getText(0)
        a.recycle()
        addView(label)
        addView(value)
    }

    /** The value shown. */
    val valueText: String?
        get() = value.text?.toString()

    fun setSubText(text: String?) {
        value.text = text
    }

    /** Greys the row out in [color] while it stays clickable. */
    fun setDisabledClickableState(color: Int) {
        label.setTextColor(color)
        value.setTextColor(color)
    }
}
