package com.zendelix.sdk.api.image

import androidx.annotation.ColorInt

/** An icon of the platform's icon font: its name, colour and the screen density it is drawn for. */
class IconFontIconQuery private constructor(val name: String, @ColorInt val color: Int, val densityString: String) {

    class Builder internal constructor() {
        private var name = ""
        private var color = 0
        private var densityString = "mdpi"

        fun name(name: String) = apply { this.name = name }
        fun color(@ColorInt color: Int) = apply { this.color = color }
        fun densityString(densityString: String) = apply { this.densityString = densityString }
        fun build() = IconFontIconQuery(name, color, densityString)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
