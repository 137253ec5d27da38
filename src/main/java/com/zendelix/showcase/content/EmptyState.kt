package com.zendelix.showcase.content

import java.io.Serializable

/** What a list shows while it has nothing: an image, a text and a hint below it. */
class EmptyState private constructor(val imageRes: Int, val text: String?, val textHint: String?) : Serializable {

    class Builder internal constructor() {
        private var imageRes = 0
        private var text: String? = null
        private var textHint: String? = null

        fun imageRes(imageRes: Int) = apply { this.imageRes = imageRes }
        fun text(text: String?) = apply { this.text = text }
        fun textHint(textHint: String?) = apply { this.textHint = textHint }
        fun build() = EmptyState(imageRes, text, textHint)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
