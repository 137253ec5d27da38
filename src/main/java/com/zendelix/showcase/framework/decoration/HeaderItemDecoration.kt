/*
 * Draws section headers in a list. An item whose adapter position has a non-null text in headers
 * gets a 32 dp gap above it, and onDraw writes that text into the gap. The map is read again at
 * each layout and draw, so a changed entry shows once the list lays out and draws again.
 */
package com.zendelix.showcase.framework.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Section headers of a list: the text of [headers] drawn above the item at its adapter position. */
class HeaderItemDecoration(context: Context, private val headers: MutableMap<Int, String?>) : RecyclerView.ItemDecoration() {

    private val density = context.resources.displayMetrics.density
    private val height = (32 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 14 * density
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A position with no entry, or with a null entry, gets no gap and so no header.
        outRect.top = if (headers[parent.getChildAdapterPosition(view)] != null) height else 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val text = headers[parent.getChildAdapterPosition(child)] ?: continue
            // The baseline sits a third of the gap above the item's top. At density 2 the gap is
            // 64 px, so the text sits about 21.3 px above the child and 32 px in from its left
            // edge.
            canvas.drawText(text, child.left + 16 * density, child.top - height / 3f, paint)
        }
    }
}
