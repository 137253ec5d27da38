package com.zendelix.showcase.modules

import androidx.core.os.bundleOf
import com.zendelix.showcase.framework.BaseContentFragment

class BuddyBeaconModule : BaseContentFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): BaseContentFragment = BuddyBeaconModule().apply {
            arguments = bundleOf(MODULE_TITLE_ID to com.zendelix.navigation.R.string.buddy_beacon)
        }
    }
}
