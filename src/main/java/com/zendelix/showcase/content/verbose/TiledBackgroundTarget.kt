/*
 * Acts as a Glide target that takes a loaded drawable and installs it, tiled, as the background of
 * the coordinator layout passed in.
 */
package com.zendelix.showcase.content.verbose

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class TiledBackgroundTarget(private val layout: CoordinatorLayout) :
    SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Tile modes can only be set on bitmap drawables, so any other drawable type is ignored
        // and the background stays as it was.
        if (resource is BitmapDrawable) {
            // Repeat the bitmap across the whole layout background
            resource.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            layout.background = resource
        }
    }
}
