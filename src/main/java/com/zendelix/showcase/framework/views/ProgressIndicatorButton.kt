/*
 * Draws a progress percentage as a card that holds an inflated PercentageView and a text label.
 * Default colors are set in init, and setColors can replace them later. setPercentage pushes the
 * same value to both the graphic and the formatted label, so the two stay in step.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.cardview.widget.CardView
import com.zendelix.format.DataFormatter
import de.alpstein.alpregio.Trentino.R

/**
 * Progress Indicator Button
 *
 * This is a compound view representing a progress percentage
 */
class ProgressIndicatorButton(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    /**
     * Both views are bound in init from the inflated layout, before any setter can run.
     */
    private lateinit var percentageView: PercentageView
    private lateinit var percentageText: TextView

    init {
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.view_progress_button, this, true)

        percentageView = layout.findViewById(R.id.percentage_view)
        percentageView.setColorOne(R.color.progress_button_color_one)
        percentageView.setColorTwo(R.color.progress_button_color_two)

        percentageText = layout.findViewById(R.id.percentage)
    }

    fun setPercentage(percentage: Int) {
        percentageView.setPercentage(percentage)
        // The int is widened to a double and formatted with DataFormatter's percentage formatter.
        // The value is not clamped here.
        percentageText.text = DataFormatter
            .create(context)
            .percentageFormatter()
            .format(percentage.toDouble())
            .fullText()
    }

    /**
     * Takes color resource IDs rather than resolved color values, and passes them unchanged to the
     * PercentageView.
     */
    fun setColors(
        @ColorRes colorOne: Int,
        @ColorRes colorTwo: Int
    ) {
        percentageView.setColorOne(colorOne)
        percentageView.setColorTwo(colorTwo)
    }
}
