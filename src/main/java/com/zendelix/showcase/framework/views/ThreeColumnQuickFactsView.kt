/*
 * Builds a horizontal strip of three columns from an inflated layout and fills each column with
 * one of several prepared content views. Each public builder creates its view through a private
 * create method, may attach a click listener and highlight, and then hands the view to
 * setColumnContent. setColumnContent swaps the view into the column's inner frame and records a
 * ContentType, which getColumnType and getCountValue read back later. The layout methods call
 * resetColumnLayout before they change column visibility or weight, so their effects do not stack.
 * Both constructors run initViews, which sets every lateinit view field before any other method
 * can use it.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams

import com.zendelix.text.LocalizedText
import com.zendelix.showcase.framework.DebugLog
import com.zendelix.showcase.framework.util.ViewChildren

import de.alpstein.alpregio.Trentino.R

class ThreeColumnQuickFactsView : LinearLayout {

  /**
   * Records which builder last filled a column. EMPTY is only the starting value; no public method
   * resets a column to it.
   */
  enum class ContentType { LOADING_STATE, COUNT_AND_TEXT, TEXT, DOUBLE_LINE_TEXT, BUTTON, RATING, EMPTY }

  enum class Column { FIRST, SECOND, THIRD }

  constructor(context: Context) : super(context) {
    initViews(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    initViews(context, attrs)
  }

  /**
   * These fields are assigned in initViews, which both constructors call, so they are set once
   * construction finishes.
   */
  private lateinit var contentContainer: ConstraintLayout
  /**
   * The outer column frames carry visibility and horizontalWeight for the layout methods, while
   * the inner content frames below hold the replaceable content.
   */
  private lateinit var firstColumn: FrameLayout
  private lateinit var secondColumn: FrameLayout
  private lateinit var thirdColumn: FrameLayout
  private lateinit var firstColumnContent: FrameLayout
  private lateinit var secondColumnContent: FrameLayout
  private lateinit var thirdColumnContent: FrameLayout
  private lateinit var firstColumnDivider: View
  private lateinit var secondColumnDivider: View
  private lateinit var topDivider: View
  private lateinit var bottomDivider: View

  /**
   * Changed only by setColumnContent, so each value matches the view currently in that column's
   * content frame.
   */
  private var firstType: ContentType = ContentType.EMPTY
  private var secondType: ContentType = ContentType.EMPTY
  private var thirdType: ContentType = ContentType.EMPTY

  /**
   * Inflating with this as root attaches the layout's children to this view. Each lookup uses !!,
   * so a missing id throws NullPointerException during construction.
   */
  private fun initViews(context: Context, attrs: AttributeSet? = null) {
    View.inflate(context, R.layout.view_three_column_quick_facts, this)
    contentContainer = findViewById(R.id.content_container)!!
    firstColumn = findViewById(R.id.three_column_quick_facts_first)!!
    secondColumn = findViewById(R.id.three_column_quick_facts_second)!!
    thirdColumn = findViewById(R.id.three_column_quick_facts_third)!!
    firstColumnContent = findViewById(R.id.three_column_quick_facts_first_content)!!
    secondColumnContent = findViewById(R.id.three_column_quick_facts_second_content)!!
    thirdColumnContent = findViewById(R.id.three_column_quick_facts_third_content)!!
    firstColumnDivider = findViewById(R.id.three_column_quick_facts_first_divider)!!
    secondColumnDivider = findViewById(R.id.three_column_quick_facts_second_divider)!!

    topDivider = findViewById(R.id.three_column_quick_facts_divider_top)!!
    bottomDivider = findViewById(R.id.three_column_quick_facts_divider_bottom)!!
  }

  /**
   * The content is replaced and the type is recorded even when the column is GONE. The log only
   * warns that the new view stays hidden until resetColumnLayout shows the column again. Removing
   * all children first keeps at most one content view per column.
   */
  fun setColumnContent(column: Column, contentView: View, contentType: ContentType) {
    when (column) {
      Column.FIRST -> {
        if (firstColumn.visibility == View.GONE) {
          DebugLog.log(javaClass.name, "The first column was joined before - the inflated view won't be visible therefore.")
        }
        firstColumnContent.removeAllViews()
        firstColumnContent.addView(contentView)
        firstType = contentType
      }
      Column.SECOND -> {
        if (secondColumn.visibility == View.GONE) {
          DebugLog.log(javaClass.name, "The second column was joined before - the inflated view won't be visible therefore.")
        }
        secondColumnContent.removeAllViews()
        secondColumnContent.addView(contentView)
        secondType = contentType
      }
      Column.THIRD -> {
        if (thirdColumn.visibility == View.GONE) {
          DebugLog.log(javaClass.name, "The third column was joined before - the inflated view won't be visible therefore.")
        }
        thirdColumnContent.removeAllViews()
        thirdColumnContent.addView(contentView)
        thirdType = contentType
      }
    }
  }

  /**
   * A column that was never filled reports EMPTY.
   */
  fun getColumnType(column: Column): ContentType {
    return when (column) {
      Column.FIRST -> firstType
      Column.SECOND -> secondType
      Column.THIRD -> thirdType
    }
  }

  /**
   * Returns -1 for any column type other than COUNT_AND_TEXT, and also when the count text does
   * not parse as an Int. For example "12" gives 12, while "1.2k" or "" gives -1.
   */
  fun getCountValue(column: Column): Int {
    val type = getColumnType(column)
    if (type != ContentType.COUNT_AND_TEXT) {
      return -1
    }
    val countTextView = when (column) {
      Column.FIRST -> firstColumnContent
      Column.SECOND -> secondColumnContent
      Column.THIRD -> thirdColumnContent
    }.findViewById<TextView>(R.id.three_column_count_text_count)
    return countTextView.text.toString().toIntOrNull() ?: -1
  }

  /**
   * apply returns the view itself, so the listener and highlight are set before setColumnContent
   * receives it. A null listener leaves the view without a click handler and without highlight.
   */
  fun setLoadingColumn(column: Column, loadingText: String, listener: View.OnClickListener?) {
    setColumnContent(column, createLoadingView(loadingText).apply {
      if (listener != null) {
        setOnClickListener(listener)
        ViewChildren.highlight(this)
      }
    }, ContentType.LOADING_STATE)
  }

  /**
   * The count is taken as a String and stored as displayed text, and getCountValue parses it back
   * from that text.
   */
  fun setCountAndTextColumn(column: Column, count: String, text: String, emphasize: Boolean = false, listener: View.OnClickListener? = null) {
    setColumnContent(column, createCountAndTextView(count, text, emphasize).apply {
      if (listener != null) {
        setOnClickListener(listener)
        ViewChildren.highlight(this)
      }
    }, ContentType.COUNT_AND_TEXT)
  }

  fun setTextColumn(column: Column, text: String, contentDescription: String? = null, emphasize: Boolean = false, iconRes: Int? = null, listener: View.OnClickListener? = null) {
    setColumnContent(column, createTextView(text, contentDescription, emphasize, iconRes).apply {
      if (listener != null) {
        setOnClickListener(listener)
        ViewChildren.highlight(this)
      }
    }, ContentType.TEXT)
  }

  /**
   * Delegates with both icons null, so the two text lines show no drawables.
   */
  fun setDoubleLineTextColumn(column: Column, first: String, firstContentDescription: String?, firstEmphasized: Boolean, second: String, secondContentDescription: String?, secondEmphasized: Boolean, secondSmall: Boolean = false, gravity: Int = Gravity.START, listener: View.OnClickListener? = null) {
    setDoubleLineTextColumnWithIcons(column, null, first, firstContentDescription, firstEmphasized, null, second, secondContentDescription, secondEmphasized, secondSmall, gravity, listener)
  }

  fun setDoubleLineTextColumnWithIcons(column: Column, firstIcon: Int?, first: String, firstContentDescription: String?, firstEmphasized: Boolean, secondIcon: Int?, second: String, secondContentDescription: String?, secondEmphasized: Boolean = false, secondSmall: Boolean = false, gravity: Int = Gravity.START, listener: View.OnClickListener? = null) {
    setColumnContent(column, createDoubleLineTextView(gravity, firstIcon, first, firstContentDescription, firstEmphasized, secondIcon, second, secondContentDescription, secondEmphasized, secondSmall).apply {
      if (listener != null) {
        setOnClickListener(listener)
        ViewChildren.highlight(this)
      }
    }, ContentType.DOUBLE_LINE_TEXT)
  }

  /**
   * Unlike the other builders, the listener goes on the inner button rather than the container,
   * and no highlight is applied.
   */
  fun setButtonColumn(column: Column, buttonText: String, listener: View.OnClickListener?) {
    setColumnContent(column, createButtonView(buttonText, listener), ContentType.BUTTON)
  }

  fun setRatingColumn(column: Column, rating: Double, ratingCount: Int, listener: View.OnClickListener?) {
    setColumnContent(column, createRatingView(rating, ratingCount).apply {
      if (listener != null) {
        setOnClickListener(listener)
        ViewChildren.highlight(this)
      }
    }, ContentType.RATING)
  }

  /**
   * GONE rather than INVISIBLE, so a hidden divider takes no space.
   */
  fun setTopDividerVisible(visible: Boolean) {
    topDivider.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setBottomDividerVisible(visible: Boolean) {
    bottomDivider.visibility = if (visible) View.VISIBLE else View.GONE
  }

  /**
   * Also toggles the two column dividers. resetColumnLayout turns those back on.
   */
  fun setDividersVisible(visible: Boolean) {
    setTopDividerVisible(visible)
    setBottomDividerVisible(visible)
    firstColumnDivider.visibility = if (visible) View.VISIBLE else View.GONE
    secondColumnDivider.visibility = if (visible) View.VISIBLE else View.GONE
  }

  /**
   * With a null root, the layout's root params are not used. When setColumnContent adds this view,
   * the FrameLayout's default parameters apply, which match the parent in both directions. The
   * loading layout reuses the count-and-text text id, and a missing id is silently skipped by
   * ?.let.
   */
  private fun createLoadingView(loadingText: String): View {
    return View.inflate(context, R.layout.view_three_column_loading_text, null).apply {
      findViewById<TextView>(R.id.three_column_count_text_text)?.let {
        it.text = loadingText
      }
    }
  }

  /**
   * Only an emphasized count gets a size, 16sp; otherwise the layout's size is kept.
   */
  private fun createCountAndTextView(count: String, text: String, emphasize: Boolean): View {
    return View.inflate(context, R.layout.view_three_column_count_text, null).apply {
      findViewById<TextView>(R.id.three_column_count_text_count)?.let {
        it.text = count
        if (emphasize) {
          it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        }
      }
      findViewById<TextView>(R.id.three_column_count_text_text)?.let {
        it.text = text
      }
    }
  }

  /**
   * Emphasis sets 19sp and then applies ViewChildren.emphasize. The icon goes in the start slot,
   * which is left in left-to-right layouts and right in right-to-left layouts.
   */
  private fun createTextView(text: String, contentDescription: String?, emphasized: Boolean, iconRes: Int?): View {
    return View.inflate(context, R.layout.view_three_column_text, null).apply {
      findViewById<TextView>(R.id.three_column_text_view_text)?.let {
        it.text = text
        if (contentDescription != null) {
          it.contentDescription = contentDescription
        }
        if (emphasized) {
          it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19.0f)
          ViewChildren.emphasize(it)
        }
        if (iconRes != null) {
          it.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(it.context, iconRes), null, null, null)
        }
      }
    }
  }

  /**
   * A null listener is passed straight to setOnClickListener, which leaves the button with no
   * handler.
   */
  private fun createButtonView(buttonText: String, listener: View.OnClickListener?): View {
    return View.inflate(context, R.layout.view_three_column_button, null).apply {
      findViewById<StandardButton>(R.id.three_column_button_view_button)?.let {
        it.text = buttonText
        it.setOnClickListener(listener)
      }
    }
  }

  /**
   * The cast assumes the inflated root is a LinearLayout and throws ClassCastException otherwise.
   * The gravity set here aligns both text lines together.
   */
  private fun createDoubleLineTextView(gravity: Int, firstIcon: Int?, first: String, firstContentDescription: String?, firstEmphasized: Boolean, secondIcon: Int?, second: String, secondContentDescription: String?, secondEmphasized: Boolean, secondSmall: Boolean): View {
    return View.inflate(context, R.layout.view_three_column_double_line_text, null).apply {
      (this as LinearLayout).gravity = gravity
      findViewById<TextView>(R.id.three_column_double_line_text_first)?.let {
        it.text = first
        if (firstContentDescription != null) {
          it.contentDescription = firstContentDescription
        }
        if (firstIcon != null) {
          it.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(it.context, firstIcon), null, null, null)
        }
        if (firstEmphasized) {
          ViewChildren.highlight(it)
        }
      }
      findViewById<TextView>(R.id.three_column_double_line_text_second)?.let {
        it.text = second
        if (secondContentDescription != null) {
          it.contentDescription = secondContentDescription
        }
        if (secondIcon != null) {
          it.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(it.context, secondIcon), null, null, null)
        }
        if (secondEmphasized) {
          ViewChildren.highlight(it)
        }
        // The 12sp size is set after the highlight, so it is the last text-size change made here.
        if (secondSmall) {
          it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        }
      }
    }
  }

  /**
   * The count is turned into a string and passed through LocalizedText before it is shown, while
   * the rating goes to the stars view.
   */
  private fun createRatingView(rating: Double, ratingCount: Int): View {
    return View.inflate(context, R.layout.view_three_column_rating, null).apply {
      findViewById<RatingView>(R.id.three_column_rating_stars)?.let {
        it.setRating(rating, false)
      }
      findViewById<TextView>(R.id.three_column_rating_count)?.let {
        it.text = LocalizedText.create(it.context).append(ratingCount.toString()).build()
      }
    }
  }

  fun setTwoColumnLayout() {
    resetColumnLayout()
    //widen the first column to take the place of the hidden second column
    firstColumn.updateLayoutParams<ConstraintLayout.LayoutParams> {
      // This horizontalWeight is twice the 1.0 that resetColumnLayout gives each column. The reset runs
      // first, so a third column hidden earlier shows again. The first column's divider stays
      // visible.
      horizontalWeight = 2.0f
    }

    // Only visibility changes here. The second column keeps its content and recorded type, so
    // getColumnType still reports that type.
    secondColumn.visibility = View.GONE
  }

  /**
   * The reset first restores the first two columns to weight 1.0 and makes them visible. Only the
   * third column is then hidden, and its own weight is never changed here.
   */
  fun hideThirdColumn() {
    resetColumnLayout()
    thirdColumn.visibility = View.GONE
  }

  /**
   * Restores visibility and horizontalWeight for the first two columns and shows the third again. The third
   * column's horizontalWeight and the top and bottom dividers are left as they are. Column dividers become
   * visible even after setDividersVisible(false).
   */
  fun resetColumnLayout() {
    firstColumn.visibility = View.VISIBLE
    firstColumnDivider.visibility = View.VISIBLE

    secondColumn.visibility = View.VISIBLE
    secondColumnDivider.visibility = View.VISIBLE

    thirdColumn.visibility = View.VISIBLE

    // Resetting both weights to 1.0 undoes the 2.0 that setTwoColumnLayout gives the first column,
    // so calling the layout methods one after another does not stack weights.
    firstColumn.updateLayoutParams<ConstraintLayout.LayoutParams> {
      horizontalWeight = 1.0f
    }

    secondColumn.updateLayoutParams<ConstraintLayout.LayoutParams> {
      horizontalWeight = 1.0f
    }
  }
}
