package com.zendelix.framework.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

/** Lays its children out in a row that wraps onto further lines. */
open class TagCloudView(context: Context, attrs: AttributeSet?) : FlexboxLayout(context, attrs) {
    init {
        flexWrap = FlexWrap.WRAP
    }
}
