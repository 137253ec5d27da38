/*
 * Publishes the signed-in user built from the SDK's active session, or null without a session,
 * with one instance shared per application.
 */
package com.zendelix.showcase.architecture.sync

import com.zendelix.sdk.objects.ooi.Membership
import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.sync.BroadcastLiveData

/** The signed-in user from the stored session, null for a guest; read anew on each login, logout and profile change. */
class UserSession private constructor(private val application: Application) : BroadcastLiveData<User?>(
    application,
    arrayOf(
        IntentFilter("com.zendelix.sdk.UserDidLogin"),
        IntentFilter("com.zendelix.sdk.UserDidLogout"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
    ),
) {

    override fun load() {
        // The user carries only the session's id and name; its membership is always null here, so
        // a membership check on it finds none.
        value = oax().communityX().user().activeSession?.let {
            User(it.userId, it.username, null as Membership?)
        }
    }

    companion object {
        private var instance: UserSession? = null

        /**
         * Unlike the other holders, the cached instance is reused for the same application without
         * a validity check.
         */
        @JvmStatic
        fun getInstance(application: Application): UserSession =
            instance?.takeIf { it.application == application } ?: UserSession(application).also { instance = it }
    }
}
