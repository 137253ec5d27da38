package com.zendelix.sdk

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/** Image loading: the Glide requests bound to a context's, a fragment's or a view's lifecycle. */
object OAGlide {

    @JvmStatic
    fun with(context: Context): GlideRequests = Glide.with(context) as GlideRequests

    @JvmStatic
    fun with(fragment: Fragment): GlideRequests = Glide.with(fragment) as GlideRequests

    @JvmStatic
    fun with(view: View): GlideRequests = Glide.with(view) as GlideRequests
}
