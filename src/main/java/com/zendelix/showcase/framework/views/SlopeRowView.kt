/*
 * Renders one row of a slope breakdown: a colored percentage bar, a difficulty label and a text
 * comparing a length with a total. Construction inflates the layout into this view and binds its
 * three children. After that, setDifficulty and setSlopeValues can be called in any order.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.text.LabelStyle
import com.zendelix.text.LocalizedText
import com.zendelix.format.DistanceFormatter
import com.zendelix.sdk.objects.ooi.DifficultyLabel
import de.alpstein.alpregio.Trentino.R
import com.zendelix.navigation.R as NavigationR

class SlopeRowView(context: Context) : LinearLayout(context) {

    private lateinit var mLabelView: TextView
    private lateinit var mPercentageView: PercentageView
    private lateinit var mInfoView: TextView

    init {
        inflateViews(context)
    }

    private fun inflateViews(context: Context) {
        inflate(context, R.layout.view_slope_row, this)
        mLabelView = findViewById(R.id.slope_view_label)
        mPercentageView = findViewById(R.id.slope_view_percentage_view)
        mInfoView = findViewById(R.id.slope_view_info)
    }

    fun setDifficulty(difficulty: DifficultyLabel) {
        // Each listed label sets both the bar color and the label text. Any other value gives an
        // empty label and leaves the bar color as it was before.
        val labelString = when (difficulty) {
            DifficultyLabel.EASY -> {
                mPercentageView.colorOne = R.color.oa_difficulty_easy
                resources.getString(NavigationR.string.difficulty_easy)
            }

            DifficultyLabel.MODERATE -> {
                mPercentageView.colorOne = R.color.oa_difficulty_moderate
                resources.getString(NavigationR.string.difficulty_medium)
            }

            DifficultyLabel.DIFFICULT -> {
                mPercentageView.colorOne = R.color.oa_difficulty_difficult
                resources.getString(NavigationR.string.difficulty_difficult)
            }

            DifficultyLabel.UNKNOWN -> {
                mPercentageView.colorOne = R.color.oa_gray_6f
                resources.getString(NavigationR.string.artificalSnow)
            }

            else -> ""
        }
        mLabelView.text = labelString
    }

    fun setSlopeValues(value: Int, total: Int, lengthFormatter: DistanceFormatter) {
        // The bar is made visible only here, so a row that never receives values keeps whatever
        // visibility its layout gives the bar.
        mPercentageView.visibility = VISIBLE
        // The share is truncated, not rounded: a value of 3 out of a total of 8 gives 37.5 and is
        // shown as 37.
        mPercentageView.percentage = (value / total.toDouble() * 100).toInt()
        // The first argument formats the value, with the total passed alongside it. The second
        // argument formats the total alone, and together they fill the two placeholders of the
        // rate string.
        mInfoView.text =
            LocalizedText.create(context, NavigationR.string.rate_first_second).withArgument(
                lengthFormatter.format(
                    value.toDouble(), LabelStyle.VALUE_ONLY, total.toDouble()
                )
            )
                .withArgument(lengthFormatter.format(total)).build()
    }
}
