/*
 * A content screen for the notifications that carries only its title argument.
 */
package com.zendelix.showcase.modules

import androidx.core.os.bundleOf
import com.zendelix.showcase.framework.BaseContentFragment

class NotificationsModule : BaseContentFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): BaseContentFragment = NotificationsModule().apply {
            // The title's string id goes under MODULE_TITLE_ID.
            arguments = bundleOf(MODULE_TITLE_ID to com.zendelix.navigation.R.string.notifications)
        }
    }
}
