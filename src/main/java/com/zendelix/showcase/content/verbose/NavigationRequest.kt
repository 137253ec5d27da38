package com.zendelix.showcase.content.verbose

import com.zendelix.showcase.framework.navigation.FragmentNavigator

/** Where a navigation leads: a page, optionally in one of its modes. */
class NavigationRequest {

    /** The page, and the mode it opens in (null: its usual one). */
    class Target @JvmOverloads constructor(val page: FragmentNavigator.Page, val mode: Mode? = null)

    enum class Mode {
        /** The page's feature needs Pro: the Pro offer opens instead. */
        BECOME_PRO
    }
}
