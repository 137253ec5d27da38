/*
 * Keeps the current user in LiveData. Construction starts an automatic login, and a successful
 * session becomes a user whose settings are read from private preferences; any failure leaves
 * null. Changing the translation preference stores it and, when someone is signed in, republishes
 * the user with it.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.ooi.TranslationPreference
import com.zendelix.sdk.objects.ooi.verbose.AccountSettings
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user, null for a guest, loaded by an automatic login from the stored session,
 * with the account settings kept on this device.
 */
class AccountViewModel(application: Application) : AndroidViewModel(application) {

    private val user = MutableLiveData<User?>()
    private val settings = application.getSharedPreferences("account_settings", Context.MODE_PRIVATE)

    init {
        refresh()
    }

    fun getUser(): LiveData<User?> = user

    /** Loads the user again, e.g. after a logout. */
    fun refresh() {
        OAX(getApplication()).communityX().user().autoLogin().async { result ->
            val session = result?.takeIf { it.isSuccess }?.session
            // A null result and a failed login both publish null, the guest.
            user.value = session?.let { userOf(it) }
        }
    }

    fun setTranslationPreference(preference: TranslationPreference) {
        settings.edit().putString(TRANSLATION_PREFERENCE, preference.name).apply()
        // Replacing the user with a copy makes observers see the new setting; for a guest only the
        // stored value changes.
        user.value?.let { user.value = User(it.id, it.title, AccountSettings(preference)) }
    }

    private fun userOf(session: Session): User {
        val stored = settings.getString(TRANSLATION_PREFERENCE, null)
        // A missing or unknown stored name falls back to ALL.
        val preference = TranslationPreference.values().firstOrNull { it.name == stored } ?: TranslationPreference.ALL
        return User(session.userId, session.username, AccountSettings(preference))
    }

    companion object {
        private const val TRANSLATION_PREFERENCE = "translation_preference"
    }
}
