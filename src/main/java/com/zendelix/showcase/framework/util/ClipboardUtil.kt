/*
 * Copies text to the system clipboard as a plain-text clip, replacing any clip already there; the
 * text also serves as the clip's label.
 */
package com.zendelix.showcase.framework.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Puts plain text on the device's clipboard. */
object ClipboardUtil {

    @JvmStatic
    fun copy(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
