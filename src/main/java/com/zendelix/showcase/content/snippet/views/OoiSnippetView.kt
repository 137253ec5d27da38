/*
 * The image and title views are created once in init and laid out in a fixed horizontal row. bind
 * only swaps the title text and the image request, so one view can be bound again and again for
 * different snippets.
 */
package com.zendelix.showcase.content.snippet.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.format.DataFormatter
import com.zendelix.framework.util.DimensionUtils
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** A content in a row: its primary image and its title. */
class OoiSnippetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val titleView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The image is a 64 dp square; the title starts a quarter of that, 16 dp, after it and
        // takes the rest of the width.
        val size = DimensionUtils.dpToPx(context, 64f)
        addView(imageView, LayoutParams(size, size))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = size / 4 })
    }

    fun bind(oax: OAX, glideRequests: GlideRequests, formatter: DataFormatter, snippet: OoiSnippet) {
        titleView.text = snippet.title
        val imageId = snippet.primaryImage?.id
        // Clearing matters when the view is bound again: without it, a snippet without an image
        // would keep the previous snippet's picture or its pending load.
        if (imageId == null) {
            glideRequests.clear(imageView)
        } else {
            glideRequests.load(OAImage.builder(imageId).build()).centerCrop().into(imageView)
        }
    }
}
