/*
 * An image view that crops its image to fill and lays a translucent black foreground over it by
 * default. loadImage sets the view's transition name and description, then either loads the image
 * through Glide by id, with an optional thumbnail, or shows the error drawable when there is no
 * id. Touch events feed a scale detector that enlarges the view between 1x and 3x during a pinch
 * and resets it when the fingers lift. getSharedElements offers the view under its transition name
 * to shared-element transitions.
 */
package com.zendelix.showcase.content

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import com.bumptech.glide.request.RequestListener
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.animation.SharedElements

/**
 * A content's main image, filling its width: loaded from the image service by id, with an error
 * image, an optional darkening overlay (for text on top) and optional pinch zoom.
 */
class PrimaryImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs), SharedElements.SharedElementProvider {

    @DrawableRes
    private var errorImageResId = 0
    private var zoomEnabled = true
    private val zoom = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor multiplies the current scale. For example, 2.5 × 1.5 = 3.75 is held at 3,
            // and pinching in below 1 stays at 1.
            val scale = (scaleX * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    init {
        scaleType = ScaleType.CENTER_CROP
        // The overlay is on by default, so callers must turn it off to show the bare image.
        setOverlayEnabled(true)
    }

    /** Shown when there is no image or it fails to load. */
    fun setErrorImageResId(@DrawableRes resId: Int) {
        errorImageResId = resId
    }

    fun setOverlayEnabled(enabled: Boolean) {
        // An alpha of 0x40 is 64 of 255, about 25% black.
        foreground = if (enabled) ColorDrawable(OVERLAY) else null
    }

    fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
    }

    /**
     * Loads the image [imageId] of [ooi] (which names it for screen readers); [thumbnailId] is shown
     * first when given, [listener] hears how the load ends.
     */
    fun loadImage(
        glideRequests: GlideRequests,
        transitionName: String,
        thumbnailId: String?,
        listener: RequestListener<Drawable>?,
        imageId: String?,
        ooi: OoiSnippet?,
    ) {
        ViewCompat.setTransitionName(this, transitionName)
        contentDescription = ooi?.title
        if (imageId == null) {
            // Clearing cancels any load still pending for this view, so it cannot later replace
            // the error image.
            glideRequests.clear(this)
            setImageResource(errorImageResId)
            return
        }
        // On a failed load Glide shows the error drawable; the listener hears of success or
        // failure.
        var request = glideRequests.load(OAImage.builder(imageId).build()).error(errorImageResId).listener(listener)
        if (thumbnailId != null) {
            request = request.thumbnail(glideRequests.load(OAImage.builder(thumbnailId).build()))
        }
        request.into(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return super.onTouchEvent(event)
        zoom.onTouchEvent(event)
        // The zoom lasts only for the gesture: lifting or cancelling snaps the view back to 1x.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            scaleX = 1f
            scaleY = 1f
        }
        // The event is reported as handled while a pinch is in progress, even when the base view
        // does not consume it.
        return super.onTouchEvent(event) || zoom.isInProgress
    }

    /**
     * Before loadImage has set a transition name, there is nothing to share and the list is empty.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> =
        ViewCompat.getTransitionName(this)?.let { listOf(Pair<View, String>(this, it)) } ?: emptyList()

    private companion object {
        const val MAX_ZOOM = 3f
        val OVERLAY = Color.argb(0x40, 0, 0, 0)
    }
}
