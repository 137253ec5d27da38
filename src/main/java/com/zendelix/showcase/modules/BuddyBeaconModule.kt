package com.zendelix.showcase.modules

import com.zendelix.showcase.buddybeacon.adapter.BuddyBeaconSendingFragment
import com.zendelix.showcase.framework.BaseContentFragment

/** The buddy beacon entry of the settings: the sharing setup, without preset followers. */
object BuddyBeaconModule {

    @JvmStatic
    fun newInstance(): BaseContentFragment = BuddyBeaconSendingFragment.newInstance(null)
}
