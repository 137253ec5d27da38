/*
 * Opens the community lost-password page as a module, with the URL and title prepared by
 * newInstance and every selected URL loaded in place.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX

class PasswordResetFragment : BaseModuleFragment() {

    companion object Factory {
        @JvmStatic
        fun newInstance(oa: OAX, title: String? = null): PasswordResetFragment {
            val args = Bundle()
            args.putString("url", oa.communityX().getLostPasswordUrl(false))
            // A null title falls back to the password reset string resource.
            args.putString("module_title", title ?: oa.context.getString(R.string.community_password_reset))

            val fragment = PasswordResetFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onUrlSelected(url: String?): Boolean {
        // Every URL, null included, goes to loadUrl, and true is returned each time.
        loadUrl(url)
        return true
    }
}
