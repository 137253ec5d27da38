package com.zendelix.showcase.framework

import android.view.View
import android.widget.TextView

/** Sets a text, or hides its view when there is none. */
object TextViewUtils {

    /** Sets a non-blank text and returns true; otherwise makes the view INVISIBLE and returns false. */
    @JvmStatic
    fun setTextOrHide(textView: TextView, text: String?): Boolean = setTextOr(textView, text, View.INVISIBLE)

    /** Sets a non-blank text and returns true; otherwise makes the view GONE and returns false. */
    @JvmStatic
    fun setTextOrGone(textView: TextView, text: String?): Boolean = setTextOr(textView, text, View.GONE)

    private fun setTextOr(textView: TextView, text: String?, hidden: Int): Boolean {
        if (text.isNullOrBlank()) {
            textView.visibility = hidden
            return false
        }
        textView.text = text
        return true
    }
}
