package com.zendelix.showcase.framework

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Sets a text that may hold simple HTML tags such as <strong>; an empty text hides the view. */
fun TextView.setHtmlTextAndVisibility(text: String) {
    this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
}
