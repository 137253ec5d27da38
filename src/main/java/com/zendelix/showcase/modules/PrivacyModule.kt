/*
 * A web module whose url is the project's privacy portal page, which BaseModuleFragment then
 * loads.
 */
package com.zendelix.showcase.modules

import android.content.Context
import androidx.core.os.bundleOf
import com.zendelix.sdk.OAX
import com.zendelix.sdk.ProjectModuleX.PortalPage
import com.zendelix.showcase.framework.BaseContentFragment

/** The project's privacy page, as a web module. */
class PrivacyModule : BaseModuleFragment() {

    companion object {
        @JvmStatic
        fun newInstance(context: Context): BaseContentFragment = PrivacyModule().apply {
            // The url is resolved once, when the screen is made, and kept in the arguments.
            arguments = bundleOf(MODULE_TITLE_ID to com.zendelix.navigation.R.string.privacy,
                "url" to OAX(context).projectX().portalPageUrl(PortalPage.PRIVACY))
        }
    }
}
