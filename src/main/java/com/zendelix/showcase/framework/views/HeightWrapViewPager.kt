/*
 * Measures a pager whose height is not fixed as tall as its tallest page plus its vertical
 * padding, then lets the pager lay out at that exact height.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** A ViewPager as tall as its tallest page when its height wraps its content. */
class HeightWrapViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // Under AT_MOST or UNSPECIFIED the pages decide the height, and an AT_MOST limit is not
        // applied. For example, pages 200 and 350 high with a padding of 8 at top and bottom give
        // exactly 366. With no pages, only the padding remains.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val pageWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
            val height = (0 until childCount).maxOfOrNull { index ->
                getChildAt(index).let { it.measure(pageWidth, MeasureSpec.UNSPECIFIED); it.measuredHeight }
            } ?: 0
            heightSpec = MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
