/*
 * setData pulls the altitudes out of the track and invalidates, and onDraw then scales them to the
 * view's current size. The lowest altitude is drawn at the bottom and the highest at the top, with
 * points spread evenly across the width by index, not by distance.
 */
package com.zendelix.showcase.content.verbose.views.elevationprofile

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener

/** Draws a track's altitudes (the third value of each point) from its start to its end. */
class ElevationProfileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var listener: ContentSocialProfileListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.rgb(0x2E, 0x7D, 0x32)
    }

    /** The altitudes drawn, one a point of the track. */
    var altitudes: List<Double> = emptyList()
        private set

    fun setVerboseActionListener(listener: ContentSocialProfileListener) {
        this.listener = listener
    }

    fun setData(track: Track) {
        // Points without a third value are skipped, so the indices here can fall behind the
        // track's point indices.
        altitudes = track.geometry?.mapNotNull { it.getOrNull(2) } ?: emptyList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A line needs two values, and a view without size has nothing to scale to.
        if (altitudes.size < 2 || width == 0 || height == 0) return
        val min = altitudes.min()
        // A flat profile would divide by zero; with 1.0 instead, every value is drawn along the
        // bottom edge.
        val range = (altitudes.max() - min).takeIf { it > 0 } ?: 1.0
        val path = Path()
        altitudes.forEachIndexed { index, altitude ->
            val x = width * index / (altitudes.size - 1f)
            // Higher altitudes give smaller y: with min 100, max 300 and height 200, altitude 250
            // gives 200 - 150 / 200 * 200 = 50.
            val y = (height - (altitude - min) / range * height).toFloat()
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }
}
