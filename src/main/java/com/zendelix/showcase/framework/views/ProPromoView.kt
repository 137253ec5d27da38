/*
 * Shows an upgrade promotion card only while the purchase settings report pro upgrades as enabled
 * and the caller does not force it hidden. updateVisibility is the entry point: it builds the card
 * the first time it is shown and keeps it afterwards, or removes every child when the promo must
 * disappear. onMeasure then shrinks the empty frame to zero size, so a hidden promo takes no room
 * in its parent. The card's button passes clicks on to whatever listener was registered through
 * setListener.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.purchase.PurchaseSettings
import de.alpstein.alpregio.Trentino.R
import com.zendelix.navigation.R as NavigationR

open class ProPromoView(context: Context) : FrameLayout(context) {

    /**
     * Stays null until setListener is called, so a button click before that does nothing.
     */
    private var listener: ProPromoListener? = null
    private var purchaseSettings: PurchaseSettings? = null

    init {
        initView(context, null)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        purchaseSettings = PurchaseSettings(context)

        // isForceDarkAllowed exists only from API 29 (Q). Turning it off stops the system's forced
        // dark mode from recoloring the card artwork and its fixed text colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isForceDarkAllowed = false
        }
    }

    fun updateVisibility(forceHidden: Boolean) {
        // A screen view is tracked on every call that shows the promo, including calls made while
        // the card already exists.
        if (purchaseSettings?.isProUpgradesEnabled == true && !forceHidden) {
            Analytics.trackScreen(Analytics.ScreenName.SNIPPET_LIST)
            // The childCount check stops repeated calls from stacking a second card over the
            // first, so the card is built once per show.
            if (childCount == 0) createPromoView()
        } else {
            removeAllViews()
        }
    }

    private fun createPromoView() {
        val margin = context.resources.getDimension(R.dimen.activity_vertical_margin).toInt()
        val linearLayout = LinearLayout(context).apply {
            background = context.getDrawable(R.drawable.pro_visual)
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            setPaddingRelative(
                margin,
                DimensionUtils.dpToPx(context, 16f),
                margin,
                DimensionUtils.dpToPx(context, 14f)
            )
        }
        // The card has a fixed height of 130dp, with the activity vertical margin above and below
        // it. The same margin is reused as the card's horizontal padding.
        val layoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(context, 130f)).apply {
                setMargins(0, margin, 0, margin)
            }

        val textView = TextView(context).apply {
            text = context.getString(NavigationR.string.landingpage_pro_selectSubscription)
            setTextColor(ContextCompat.getColor(context, NavigationR.color.oa_white))
            compoundDrawablePadding = DimensionUtils.dpToPx(context, 5f)
            gravity = Gravity.CENTER_VERTICAL
            val proDrawable = context.getDrawable(R.drawable.ic_pro)
            // SRC_ATOP tints only the icon's opaque pixels, turning the icon white while keeping
            // its shape.
            proDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            setCompoundDrawablesWithIntrinsicBounds(proDrawable, null, null, null)
            // The 20dp bottom padding separates the label from the button laid out below it.
            setPaddingRelative(0, 0, 0, DimensionUtils.dpToPx(context, 20f))
        }

        linearLayout.addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val button = StandardButton(context).apply {
            text = context.getString(NavigationR.string.button_label_moreinfo)
            setBackgroundColor(ContextCompat.getColor(context, R.color.oa_community_pro_button))
            setTextColor(ContextCompat.getColor(context, NavigationR.color.oa_black))
            setPadding(0, 0, 0, 0)
            setOnClickListener { listener?.onPromoClicked() }
        }

        linearLayout.addView(
            button,
            LayoutParams.MATCH_PARENT,
            DimensionUtils.dpToPx(context, 40f)
        )

        addView(linearLayout, layoutParams)
    }

    interface ProPromoListener {
        fun onPromoClicked()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without children the view reports 0x0. Otherwise FrameLayout would still size it from
        // its padding or minimum size.
        if (childCount > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimension(0, 0)
        }
    }

    fun setListener(listener: ProPromoListener) {
        this.listener = listener
    }
}
