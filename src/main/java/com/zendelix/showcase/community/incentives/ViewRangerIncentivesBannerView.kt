/*
 * Renders an optional incentive banner: the constructor inflates the layout, caches its child
 * views and hides the whole view until bind supplies a banner. Each bind call recolours the title,
 * text and icon for a light or dark scheme, loads the icon through Glide, and shows the button
 * only when the banner carries both a URL and a label. Clicks on the button or on the banner body
 * go through onButtonClicked to the listener registered with setListener, which receives the
 * button URL.
 */
package com.zendelix.showcase.community.incentives

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.zendelix.format.DataFormatter
import com.zendelix.framework.display.Density
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.image.IconFontIconQuery
import com.zendelix.sdk.objects.community.incentives.ViewRangerBanner
import com.zendelix.showcase.framework.ColorParser
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Trentino.R

class ViewRangerIncentivesBannerView : LinearLayout, BannerBinder {

    /**
     * Set through setListener; while it is null, clicks on the banner or the button do nothing.
     */
    private var listener: ButtonListener? = null

    private lateinit var iconView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var contentTextView: TextView
    private lateinit var button: StandardButton

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val root = inflate(context, R.layout.view_my_page_viewranger_incentive_banner, this)

        iconView = root.findViewById(R.id.incentive_banner_icon)
        titleTextView = root.findViewById(R.id.incentive_banner_title)
        contentTextView = root.findViewById(R.id.incentive_banner_text)
        button = root.findViewById(R.id.incentive_banner_button)

        // Stays hidden until bind receives a non-null banner.
        visibility = GONE
    }

    override fun bind(
        oax: OAX,
        glideRequests: GlideRequests,
        dataFormatter: DataFormatter,
        banner: ViewRangerBanner?
    ) {
        // A null banner hides the view and leaves the text, icon and listeners from any earlier
        // bind untouched.
        if (banner == null) {
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
        }

        // One colour serves both texts and the icon: textColorLight true picks the light gray
        // resource and false the dark gray one, so the icon always matches the text.
        @ColorInt val elementColor = ContextCompat.getColor(
            context, if (banner.textColorLight) R.color.oa_gray_e7 else R.color.oa_gray_27
        )

        titleTextView.text = banner.title
        contentTextView.text = banner.text

        titleTextView.setTextColor(elementColor)
        contentTextView.setTextColor(elementColor)

        val density = Density.from(resources).toDensityString()
        // The icon is fetched as a URL from the icon-font service, with elementColor and the
        // screen density in the query, so each colour scheme and density gets its own URL.
        val iconUrl = OAX(context).platformData().iconFontIconUrl(
            IconFontIconQuery.builder().name(banner.icon.name).color(elementColor)
                .densityString(density).build()
        )
        OAGlide.with(this).load(iconUrl).into(iconView)
        // Both conditions must hold. A URL with a blank label, or a label without a URL, hides the
        // button and clears the banner's own click listener, so a rebound view keeps no earlier
        // target.
        if (!banner.buttonUrl.isNullOrEmpty() && !banner.buttonText.isNullOrBlank()) {
            button.visibility = VISIBLE
            button.text = banner.buttonText
            val clickListener = View.OnClickListener {
                onButtonClicked(banner, this@ViewRangerIncentivesBannerView, it)
            }
            this.setOnClickListener(clickListener)
            button.setOnClickListener(clickListener)
        } else {
            button.visibility = GONE
            this.setOnClickListener(null)
        }

        // If bgColor does not parse, the background is left as it was, including a colour set by
        // an earlier bind.
        ColorParser.parse(banner.bgColor)?.let {
            setBackgroundColor(it)
        }
    }

    private fun onButtonClicked(
        banner: ViewRangerBanner, incentivesView: ViewRangerIncentivesBannerView, view: View
    ) {
        // The URL is read again at click time; a null URL or a missing listener drops the click.
        banner.buttonUrl?.let {
            incentivesView.listener?.onUrlClicked(it)
        }
    }

    override fun setListener(listener: ButtonListener) {
        this.listener = listener
    }
}
