package com.zendelix.showcase.settings

import androidx.core.os.bundleOf
import com.zendelix.showcase.framework.BaseContentFragment

/** The membership page: the user's Pro membership and the offers to upgrade it. */
class MembershipDestination : BaseContentFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): BaseContentFragment = MembershipDestination().apply {
            arguments = bundleOf(MODULE_TITLE_ID to com.zendelix.navigation.R.string.membership)
        }
    }
}
