/*
 * A Glide target that puts a loaded drawable into a chip's icon. When Glide clears the request, it
 * swaps in the placeholder so the chip no longer shows the released drawable.
 */
package com.zendelix.showcase.community.userprofile.views

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zendelix.showcase.framework.views.ChipView

/** Puts a loaded category icon into a chip. */
class CategoryChipTarget(private val chip: ChipView) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        chip.icon = resource
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        chip.icon = placeholder
    }
}
