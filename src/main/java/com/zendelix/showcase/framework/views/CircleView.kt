/*
 * Custom view that strokes a circle or an arc. Each setter stores one drawing parameter and calls
 * invalidate, and onDraw reads all of them on the next frame, centred on the view's current size.
 * Radius, start and end begin as 0, 0 and null, so nothing visible is drawn until a radius is set.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A circle stroked around the view's centre: the whole ring, or, once an end is set, the arc
 * that starts at [setCircleStart] (degrees, 0 = right, 270 = top) and sweeps clockwise by the end.
 */
class CircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val bounds = RectF()
    /**
     * Radius in pixels. The stroke is centred on this radius, so half the stroke width lies
     * outside the circle and is clipped when radius plus half the width exceeds half the view's
     * size.
     */
    private var radius = 0f
    private var start = 0f
    /**
     * Null means the full circle, and once setCircleEnd has been called there is no way back to
     * null. The value is a sweep angle, not an end angle: with start 270 and end 90, a quarter-arc
     * is drawn from the top to the right.
     */
    private var end: Float? = null

    fun setColor(alpha: Int, red: Int, green: Int, blue: Int) {
        paint.color = Color.argb(alpha, red, green, blue)
        invalidate()
    }

    fun setCircleRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setCircleStart(start: Float) {
        this.start = start
        invalidate()
    }

    fun setCircleEnd(end: Float) {
        this.end = end
        invalidate()
    }

    fun setStrokeWidth(width: Float) {
        paint.strokeWidth = width
        invalidate()
    }

    fun setDash(effect: PathEffect) {
        paint.pathEffect = effect
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        val y = height / 2f
        // The bounds are recomputed on every draw, so changes to the view's size or to the radius
        // need no extra handling.
        bounds.set(x - radius, y - radius, x + radius, y + radius)
        val sweep = end
        // With useCenter false, drawArc strokes only the arc and draws no lines to the centre; a
        // sweep of 360 or more draws the whole ring.
        if (sweep == null) canvas.drawCircle(x, y, radius, paint)
        else canvas.drawArc(bounds, start, sweep, false, paint)
    }
}
