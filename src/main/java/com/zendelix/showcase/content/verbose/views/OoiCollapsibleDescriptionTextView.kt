/*
 * Shows an item's description as one collapsed text view and lets the user swap it for separate
 * short-text, long-text and tip views. bind fills the views from the item's texts and collects the
 * ones that have content in toggleViews. It then decides whether the read-more button shows,
 * either forced or by a layout check deferred until after measuring. Each button click flips the
 * visibility of every collected view, moves the button below the collapsed or the full text
 * through a ConstraintSet, and, when collapsing, scrolls the enclosing NestedScrollView back up.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import com.zendelix.format.DataFormatter
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import com.zendelix.showcase.framework.TextViewUtils
import de.alpstein.alpregio.Trentino.R

class OoiCollapsibleDescriptionTextView(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), ContentSocialProfilesBinder {

    /**
     * Besides being stored, this gates the toggle: onExpandClicked returns without doing anything
     * while it is null, so setListener must be called before clicks have any effect.
     */
    private var listener: ContentSocialProfileListener? = null

    private lateinit var textDescription: TextView
    private lateinit var textShort: TextView
    private lateinit var textLong: TextView
    private lateinit var textAdditionalTitle: TextView
    private lateinit var textTip: TextView
    private lateinit var authorLayout: LinearLayout
    private lateinit var btnReadMore: Button

    /**
     * Rebuilt on every bind. The collapsed description starts VISIBLE and the full views start
     * GONE, so flipping every entry swaps one set for the other.
     */
    private val toggleViews = ArrayList<View>()
    private var attributes: AttributeSet? = attrs

    /**
     * false means collapsed. setExpanded only changes this flag; it does not change view
     * visibility or the button.
     */
    private var expanded = false
    /**
     * Set on each bind through configureReadMore and read later by the posted layout check.
     * hideButton takes precedence over alwaysShowButton.
     */
    private var alwaysShowButton = false
    private var hideButton = false

    init {
        initViews(context)
    }

    fun getExpanded(): Boolean {
        return expanded
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    private fun initViews(context: Context) {
        inflate(context, R.layout.view_description_text_full, this)

        textDescription = findViewById(R.id.description_text)
        textShort = findViewById(R.id.text_short)
        textLong = findViewById(R.id.text_long)

        textAdditionalTitle = findViewById(R.id.text_additional_title)
        textTip = findViewById(R.id.text_additional_text)
        authorLayout = findViewById(R.id.author_tip)

        btnReadMore = findViewById(R.id.description_button_expand)

        // In the layout editor the button and author block stay visible for preview.
        if (!isInEditMode) {
            btnReadMore.visibility = GONE
            authorLayout.visibility = GONE
        }

        // Reads android:maxLines from the XML attributes. If it is absent, Int.MAX_VALUE leaves
        // the description unlimited, so only line ellipsis can trigger the button.
        val attrsArray = intArrayOf(android.R.attr.maxLines)
        val typedArray = context.obtainStyledAttributes(attributes, attrsArray)
        val maxLines = typedArray.getInt(0, Int.MAX_VALUE)
        textDescription.maxLines = maxLines
        typedArray.recycle()

        // Stays hidden until bind finds at least one text.
        visibility = GONE
    }

    override fun setListener(listener: ContentSocialProfileListener?) {
        this.listener = listener
    }

    override fun bind(oax: OAX?, glide: GlideRequests?, formatter: DataFormatter?, detailed: OoiDetailed) {
        visibility = GONE

        toggleViews.clear()

        // A premium tour without user access hides the read-more button, even when more text
        // exists.
        var isLocked = false
        if (detailed.type == OoiType.TOUR) {
            val tour = detailed as Tour
            val isUserAccess = tour.meta?.premium?.isUserAccess ?: false
            isLocked = tour.hasLabel(Label.PREMIUM) && !isUserAccess
        }

        // Prefers the short text for the collapsed view and falls back to the long text.
        if (TextViewUtils.setTextOrHide(textDescription, detailed.texts?.short)) {
            // With a short description, a long text or a tip forces the read-more button
            val hasMoreText = !detailed.texts?.long.isNullOrBlank() || !detailed.texts?.tip.isNullOrBlank()
            configureReadMore(createExpandListener(), hasMoreText, isLocked)
            textDescription.visibility = VISIBLE
            toggleViews.add(textDescription)
        } else if (TextViewUtils.setTextOrHide(textDescription, detailed.texts?.long)) {
            // Without a short description, only a tip forces the read-more button
            val hasMoreText = !detailed.texts?.tip.isNullOrBlank()
            configureReadMore(createExpandListener(), hasMoreText, isLocked)
            textDescription.visibility = VISIBLE
            toggleViews.add(textDescription)
        }

        // The full views are reset to GONE before filling, so the first click swaps them with the
        // description.
        textShort.visibility = GONE
        textLong.visibility = GONE
        authorLayout.visibility = GONE

        // Example: with short and long text and no tip, toggleViews is [description, short, long].
        // One click hides the description and shows both full texts.
        if (TextViewUtils.setTextOrGone(textShort, detailed.texts?.short)) {
            toggleViews.add(textShort)
        }
        if (TextViewUtils.setTextOrGone(textLong, detailed.texts?.long)) {
            toggleViews.add(textLong)
        }

        // The whole author layout is toggled rather than textTip alone.
        if (TextViewUtils.setTextOrGone(textTip, detailed.texts?.tip)) {
            toggleViews.add(authorLayout)
        }

        // With no text at all, the view stays GONE.
        if (toggleViews.isNotEmpty()) {
            visibility = VISIBLE
        }
    }

    private fun createExpandListener(): OnClickListener {
        return OnClickListener { onExpandClicked(this) }
    }

    /**
     * Toggles between the collapsed and the full description.
     */
    private fun onExpandClicked(textView: OoiCollapsibleDescriptionTextView) {
        if (textView.listener == null) return

        // Captured before the flip; it decides below whether to scroll back after collapsing.
        val wasFullyExpanded = textView.expanded
        var approximatelyCollapsedHeight = 0

        // Heights are summed before visibility changes, so when collapsing this is roughly the
        // full content height. Example: short 300px plus long 500px plus a description that is
        // gone and measures 0 gives 800px.
        for (view in textView.toggleViews) {
            approximatelyCollapsedHeight += view.height
            view.visibility = when (view.visibility) {
                VISIBLE -> GONE
                else -> VISIBLE
            }
        }
        textView.expanded = !textView.expanded

        val constraints = ConstraintSet()
        constraints.clone(textView)
        // The flag was already flipped, so this branch handles collapsing: the button is anchored
        // 20dp below the collapsed description and points down.
        if (!textView.expanded) {
            val buttonMarginTop =
                DimensionUtils.dpToPx(textView.context, 20f)
            constraints.connect(
                R.id.description_button_expand,
                ConstraintSet.TOP,
                R.id.description_text,
                ConstraintSet.BOTTOM,
                buttonMarginTop
            )
            textView.btnReadMore.text =
                textView.context.resources.getString(com.zendelix.navigation.R.string.ExpandText)
            textView.btnReadMore.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_arrowhead_down_16dp, 0
            )
        } else {
            val buttonMarginTop =
                DimensionUtils.dpToPx(textView.context, 20f)
            // When expanding, the button is anchored below the full-text block instead.
            constraints.connect(
                R.id.description_button_expand,
                ConstraintSet.TOP,
                R.id.description_text_full,
                ConstraintSet.BOTTOM,
                buttonMarginTop
            )
            textView.btnReadMore.text =
                textView.context.resources.getString(com.zendelix.navigation.R.string.CollapseText)
            textView.btnReadMore.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_arrowhead_up_16dp, 0
            )
        }
        // The cloned connections only take effect once applied back to this layout.
        constraints.applyTo(textView)

        if (wasFullyExpanded) {
            // Scrolls up by the summed height so the shortened content stays in view. Nothing
            // happens if there is no NestedScrollView ancestor.
            findNestedScrollView()?.scrollBy(0, -approximatelyCollapsedHeight)
        }
    }

    private fun configureReadMore(listener: OnClickListener, forceVisible: Boolean, forceHidden: Boolean) {
        alwaysShowButton = forceVisible
        hideButton = forceHidden
        btnReadMore.setOnClickListener(listener)
        updateReadMoreVisibility()
    }

    private fun updateReadMoreVisibility() {
        if (hideButton) {
            btnReadMore.visibility = GONE
            return
        }

        if (alwaysShowButton) {
            btnReadMore.visibility = VISIBLE
            return
        }

        // The text layout only exists after measuring, so the ellipsis check is posted to run
        // after layout.
        textDescription.post { updateReadMoreButton(this) }
    }

    private fun updateReadMoreButton(textView: OoiCollapsibleDescriptionTextView) {
        // If the layout is still null, the button visibility is left unchanged.
        textView.textDescription.layout?.let { layout ->
            val lineCount = layout.lineCount
            val maxLines = textView.textDescription.maxLines
            // With maxLines at Int.MAX_VALUE this is never true, so the per-line ellipsis counts
            // below decide.
            var ellipsized = lineCount > maxLines
            if (lineCount > 0) {
                for (index in 0 until lineCount) {
                    if (layout.getEllipsisCount(index) > 0) {
                        ellipsized = true
                        break
                    }
                }
            }
            // The forced flags are applied again, because they may have changed since the check
            // was posted.
            val shouldShow = (ellipsized || textView.alwaysShowButton) && !textView.hideButton
            textView.btnReadMore.visibility = if (shouldShow) VISIBLE else GONE
        }
    }

    private fun findNestedScrollView(): NestedScrollView? {
        var parentView = parent
        // Walks up the parents until it reaches a NestedScrollView or the top of the hierarchy.
        while (parentView != null && parentView !is NestedScrollView) {
            parentView = parentView.parent
        }
        return parentView as? NestedScrollView
    }

}
