package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A banner over a Pro feature's settings that tells the feature's state; its text comes from the layout. */
class FeatureStatusBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
