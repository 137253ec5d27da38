package com.zendelix.showcase.architecture

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.BaseFragment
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

    /** Calls [block] with the signed-in user (null when no one is signed in), again on each change, while the view lives. */
    @JvmStatic
    fun observeUser(fragment: Fragment, block: (User?) -> Unit) {
        UserRepository.userLiveData(fragment).observe((fragment as? BaseFragment)?.safeViewLifecycleOwner ?: fragment) { block(it) }
    }

    /** Calls [block] with whether the signed-in user's membership enables the Pro options, again on each change. */
    @JvmStatic
    fun observeEnabled(fragment: Fragment, block: (Boolean) -> Unit) {
        observeUser(fragment) { user -> block(isPro(user)) }
    }

    /** Calls [block] with whether the app may read the device's images, once the user has answered if it has to ask. */
    @JvmStatic
    fun setResultListener(fragment: Fragment, block: (Boolean) -> Unit) {
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            block(true)
            return
        }
        lateinit var launcher: ActivityResultLauncher<String>
        launcher = fragment.requireActivity().activityResultRegistry.register("read_images", ActivityResultContracts.RequestPermission()) { granted ->
            launcher.unregister()
            block(granted)
        }
        launcher.launch(permission)
    }

    /** Calls [block] once with whether the signed-in user's membership includes the buddy beacon (Pro). */
    @JvmStatic
    fun checkBuddyBeaconPro(fragment: Fragment, block: (Boolean) -> Unit) {
        withUser(fragment) { user -> block(isPro(user)) }
    }

    /** A user without a membership is not Pro. */
    private fun isPro(user: User?) = user?.membership?.let { MembershipChecks.isProMember(it) } == true
}
