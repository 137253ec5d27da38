package com.zendelix.showcase.architecture

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.extensions.MembershipChecks
import com.zendelix.showcase.mapdata.UserRepository

/** Hands a fragment the app's state that it listens to. */
object FragmentListenerUtils {

    /** Calls [block] once with the signed-in user (null when no one is signed in). */
    @JvmStatic
    fun withUser(fragment: Fragment, block: (User?) -> Unit) {
        val user = UserRepository.userLiveData(fragment)
        user.observe(fragment, object : Observer<User?> {
            override fun onChanged(value: User?) {
                user.removeObserver(this)
                block(value)
            }
        })
    }

    /** Calls [block] once with whether the signed-in user's membership includes the buddy beacon (Pro). */
    @JvmStatic
    fun checkBuddyBeaconPro(fragment: Fragment, block: (Boolean) -> Unit) {
        withUser(fragment) { user -> block(user?.membership?.let { MembershipChecks.isProMember(it) } ?: false) }
    }
}
