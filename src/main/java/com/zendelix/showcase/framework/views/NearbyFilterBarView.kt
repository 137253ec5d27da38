/*
 * Shows a horizontally scrolling row of square icon buttons, one per map content option, separated
 * by thin dividers, that let the user switch content filters on and off. The inner row is built
 * once at construction, and setMapContentOptions rebuilds its children each time it is called. The
 * selection state is not stored in the view but in the app-wide ContentFilterRegistry. Each button
 * reads its initial state from the registry, toggles it there on click, and then recolors itself
 * by calling updateSelectionState with the result.
 */
package com.zendelix.showcase.framework.views

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Priority
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.MapContentOption
import com.zendelix.showcase.sync.ContentFilterRegistry
import com.zendelix.showcase.framework.DarkModeUtils
import de.alpstein.alpregio.Trentino.R

class NearbyFilterBarView(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {

    /**
     * The only direct child of the scroll view; it holds every button and divider. It is assigned
     * from init, so it is ready before any public call.
     */
    private lateinit var linearLayoutContainer: LinearLayout

    init {
        initLayout(context, attrs)
    }

    private fun initLayout(context: Context, attrs: AttributeSet) {
        linearLayoutContainer = LinearLayout(context).apply {
            // Animates children as they are added or removed when the options are rebuilt.
            layoutTransition = LayoutTransition()
            orientation = LinearLayout.HORIZONTAL
        }

        // A WRAP_CONTENT width lets the row grow wider than the view, which is what makes it
        // scroll horizontally.
        addView(
            linearLayoutContainer,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Clears the row first, so repeated calls replace the buttons rather than adding to them; an
     * empty list leaves the strip empty.
     */
    fun setMapContentOptions(mapContentOptions: List<MapContentOption>) {
        linearLayoutContainer.removeAllViews()
        for (mapContentOption in mapContentOptions) {

            // "add" divider
            if (linearLayoutContainer.childCount > 0) {
                // childCount is zero only before the first button, so dividers go strictly between
                // buttons: three options give button, divider, button, divider, button, which is
                // five children.
                val divider = View(context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(DimensionUtils.dpToPx(context, 1f), ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundColor(ContextCompat.getColor(context, R.color.oa_gray_27))
                }
                linearLayoutContainer.addView(divider)
            }

            val button: ImageView = ImageView(context).apply {
                // The star stays as the icon when the option has no category icon URL; otherwise
                // Glide replaces it with the circle-cropped icon or the default badge.
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_full_40dp))

                // load category icon
                mapContentOption.category?.icon?.url?.let {
                    OAGlide.with(context)
                        .load(it)
                        .placeholder(R.drawable.ic_badge_default)
                        .error(R.drawable.ic_badge_default)
                        .circleCrop()
                        .priority(Priority.LOW)
                        .into(this)
                }
            }

            // define button size
            val layoutParams: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.nearby_filter_button_size),
                    resources.getDimensionPixelSize(R.dimen.nearby_filter_button_size)
                )
            button.layoutParams = layoutParams

            // apply filter state (selected or unselected)
            updateSelectionState(
                button,
                ContentFilterRegistry
                    .registryFor(context.applicationContext as Application)
                    .filters()
                    .isSelected(mapContentOption)
            )

            // The lambda captures this loop's option, so each button toggles only its own filter.
            button.setOnClickListener { onOptionClicked(mapContentOption, it) }
            linearLayoutContainer.addView(button)
        }
    }

    /**
     * The registry's toggle result is taken as the new state, so the view always mirrors the
     * registry. A non-ImageView still toggles the filter but gets no recoloring.
     */
    private fun onOptionClicked(mapContentOption: MapContentOption, view: View) {
        val imageView: ImageView? = view as? ImageView

        val selected =
            ContentFilterRegistry
                .registryFor(context.applicationContext as Application)
                .filters()
                .toggle(mapContentOption)

        updateSelectionState(imageView, selected)
    }

    @SuppressLint("ResourceAsColor")
    private fun updateSelectionState(view: ImageView?, selected: Boolean) {
        val imageView = view ?: return
        when {
            selected -> {
                // Selected buttons get a white tint on gray (the lighter gray in dark mode), and
                // unselected ones get a black tint on white. SRC_ATOP tints only the icon's opaque
                // pixels.
                imageView.clearColorFilter()
                imageView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        com.zendelix.navigation.R.color.oa_white
                    ), PorterDuff.Mode.SRC_ATOP
                )

                imageView.setBackgroundColor(if (DarkModeUtils.isDarkMode(context)) ContextCompat.getColor(
                    context,
                    R.color.oa_gray_9f
                ) else ContextCompat.getColor(context, R.color.oa_gray_27))
            }
            else -> {
                imageView.clearColorFilter()
                imageView.setColorFilter(
                    ContextCompat.getColor(context, com.zendelix.navigation.R.color.oa_black),
                    PorterDuff.Mode.SRC_ATOP
                )
                imageView.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        com.zendelix.navigation.R.color.oa_white
                    )
                )
            }
        }
    }
}
