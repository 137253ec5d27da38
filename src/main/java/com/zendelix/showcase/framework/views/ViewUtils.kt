package com.zendelix.showcase.framework.views

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat

object ViewUtils {

    /** The direct children of [viewGroup], in order. */
    @JvmStatic
    fun getChildren(viewGroup: ViewGroup): List<View> = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }

    /** Shows [html] in the text view with its links opened on a tap. */
    @JvmStatic
    fun setLinkText(textView: TextView?, html: String) {
        textView ?: return
        textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
