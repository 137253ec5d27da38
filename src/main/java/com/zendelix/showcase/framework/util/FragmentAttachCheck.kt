package com.zendelix.showcase.framework.util

import androidx.fragment.app.Fragment

object FragmentAttachCheck {

    /** True while the fragment is added to an activity, so its context and resources can be used. */
    @JvmStatic
    fun isAttached(fragment: Fragment?): Boolean =
        fragment != null && fragment.isAdded && fragment.activity != null && !fragment.isRemoving
}
