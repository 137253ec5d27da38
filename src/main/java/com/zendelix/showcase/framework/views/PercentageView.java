/*
 * Draws a two-coloured horizontal bar split at a clamped percentage of its width. Each setter
 * stores its value and invalidates, and onDraw resolves the colour resources afresh on every draw.
 */
package com.zendelix.showcase.framework.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A bar that shows a share: the first colour fills {@code percentage} percent of its width from
 * the start, the second colour the rest.
 */
public class PercentageView extends View {

    /**
     * These are colour resource ids. An id of 0 means that part of the bar is not drawn, so the
     * background shows there.
     */
    @ColorRes private int colorOne;
    @ColorRes private int colorTwo;
    private int percentage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PercentageView(Context context) {
        this(context, null);
    }

    public PercentageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @ColorRes
    public int getColorOne() {
        return colorOne;
    }

    public void setColorOne(@ColorRes int colorOne) {
        this.colorOne = colorOne;
        invalidate();
    }

    @ColorRes
    public int getColorTwo() {
        return colorTwo;
    }

    public void setColorTwo(@ColorRes int colorTwo) {
        this.colorTwo = colorTwo;
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The percentage is clamped to 0..100 before scaling. For example, width 300 and
        // percentage 40 split at 120, while 150 fills the whole width with the first colour and -5
        // gives it none.
        float split = getWidth() * Math.max(0, Math.min(100, percentage)) / 100f;
        // The second colour is painted from the split to the end, then the first from the start to
        // the split, reusing the one paint.
        if (colorTwo != 0) {
            paint.setColor(ContextCompat.getColor(getContext(), colorTwo));
            canvas.drawRect(split, 0, getWidth(), getHeight(), paint);
        }
        if (colorOne != 0) {
            paint.setColor(ContextCompat.getColor(getContext(), colorOne));
            canvas.drawRect(0, 0, split, getHeight(), paint);
        }
    }
}
