/*
 * Loads the followers and the follow link once at creation. Each change goes to the server, and
 * the live value is replaced only by the server's answer. A null result or a null data leaves the
 * value as it was.
 */
package com.zendelix.showcase.architecture.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.objects.buddybeacon.Buddy

/** The beacon's sharing setup as the server keeps it: my followers and my follow link. */
class BeaconSendingSetupViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once from the application, so calls do not depend on any screen.
     */
    private val api = OAX(application).let { BuddyBeaconApi(it, it.configuration) }

    private val followerList = MutableLiveData<List<Buddy>>()
    val followers: LiveData<List<Buddy>> get() = followerList

    private val followLink = MutableLiveData<String?>()
    val link: LiveData<String?> get() = followLink

    init {
        // Both requests start together and their answers may arrive in either order.
        api.followers().async { result -> result?.data?.let { followerList.value = it } }
        api.followLink().async { result -> result?.data?.let { followLink.value = it.firstOrNull() } }
    }

    /** Adds followers to the current ones. */
    fun addFollowers(ids: List<String>) {
        // Merges by id and drops duplicates while keeping order: current [a, b] plus [b, c] sends
        // [a, b, c]. Before the first load has answered, only the given ids are sent.
        setFollowers((followers.value.orEmpty().map { it.id } + ids).distinct())
    }

    /** Makes the given users the followers. */
    fun setFollowers(ids: List<String>) {
        api.setFollowers(ids).async { result -> result?.data?.let { followerList.value = it } }
    }

    fun generateLink() {
        // The link is the first entry of the server's list; an empty list sets null.
        api.generateFollowLink().async { result -> result?.data?.let { followLink.value = it.firstOrNull() } }
    }

    fun revokeLink() {
        api.revokeFollowLink().async { result -> result?.data?.let { followLink.value = it.firstOrNull() } }
    }
}
