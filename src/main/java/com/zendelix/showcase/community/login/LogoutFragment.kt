package com.zendelix.showcase.community.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.LogoutResult

/**
 * Signs the user out, without a view of its own: added to a parent fragment that is a
 * [LogoutListener], it logs out once and tells the parent when the logout is done.
 */
class LogoutFragment : Fragment() {

    interface LogoutListener {
        fun onChangeFinished(logoutFragment: LogoutFragment, logoutResult: LogoutResult?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        OAX(requireContext()).communityX().user().logout().async { result ->
            if (isAdded) (parentFragment as? LogoutListener)?.onChangeFinished(this, result)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LogoutFragment = LogoutFragment()
    }
}
