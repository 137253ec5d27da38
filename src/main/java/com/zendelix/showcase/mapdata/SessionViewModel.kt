/*
 * Runs the app session: a single auto login, a logout that clears local data, and a forced logout
 * when an app update crosses a fixed version number. A failed auto login triggers logout.
 * Otherwise the model checks whether the stored device language differs from the system language
 * code. If it does, it prepares offline data in an async block and then stores the system code.
 * loggingOut stays true from the start of a logout until its result arrives. When a resource flag
 * enables offline support, the shared offline state source is retained and observed for the
 * model's lifetime.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.LogoutResult
import com.zendelix.showcase.architecture.model.OfflineStateEvent
import com.zendelix.showcase.architecture.sync.OfflineStateLiveData
import com.zendelix.showcase.offline.OfflineManager
import com.zendelix.showcase.search.SearchManager
import com.zendelix.showcase.settings.VersionChangedEvent
import com.zendelix.showcase.settings.VersionEvent

class SessionViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Forwards each offline state change to onOfflineStateChanged.
     */
    private class OfflineStateObserver : Observer<OfflineStateEvent?> {
        override fun onChanged(offlineStateEvent: OfflineStateEvent?) = onOfflineStateChanged(offlineStateEvent)

        fun onOfflineStateChanged(offlineStateEvent: OfflineStateEvent?) {
        }
    }

    private val oax: OAX = OAX(application)
    /**
     * Ensures repeated autoLogin calls start only one request during the model's lifetime.
     */
    private var autoLoginStarted: Boolean = false
    /**
     * Starts as false, so observers receive a value as soon as they subscribe.
     */
    private val loggingOut: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }

    private val offlineStateObserver = OfflineStateObserver()

    init {
        // onCleared checks the same flag, so the retain and observer added here are removed only
        // when they were added.
        if (application.resources.getBoolean(R.bool.offline__enabled)) {
            OfflineStateLiveData.getInstance(application).run {
                retain()
                observeForever(offlineStateObserver)
            }
        }
    }

    private fun crossesOfflineVersion(versionEvent: VersionEvent): Boolean {
        // True only for a VersionChangedEvent that goes from at or below the threshold to above
        // it. For example, an update starting exactly at the threshold and ending one above it
        // returns true, while an update starting above it returns false.
        return versionEvent is VersionChangedEvent && versionEvent.fromVersion() <= 849126 && versionEvent.toVersion() > 849126
    }

    fun onVersionEvent(versionEvent: VersionEvent) {
        if (crossesOfflineVersion(versionEvent)) {
            logout()
        }
    }

    fun autoLogin() {
        if (autoLoginStarted) return

        autoLoginStarted = true
        oax.communityX().user().autoLogin().async { loginResult ->
            handleAutoLogin(loginResult)
        }
    }

    private fun handleAutoLogin(loginResult: LoginResult?) {
        // A null result does not count as a failure, so it proceeds to the language check.
        if (isLoginFailure(loginResult)) {
            logout()
            return
        }

        if (!hasLanguageChanged()) return

        // prepareOfflineData runs inside the block first; the language is stored only in the
        // completion callback.
        oax.util().block<Void?>{
            prepareOfflineData()
            null
        }.async { v -> applyLanguageChange(v) }
    }

    private fun isLoginFailure(loginResult: LoginResult?) : Boolean {
        return loginResult != null && (loginResult.type == LoginResult.Type.FAIL
                || loginResult.type == LoginResult.Type.WRONG_USERNAME
                || loginResult.type == LoginResult.Type.WRONG_PASSWORD
                || loginResult.type == LoginResult.Type.INVALID_TOKEN)
    }

    private fun hasLanguageChanged() : Boolean {
        val languageSettings = LanguageSettings(getApplication())
        // An unset preference defaults to the system code, so a fresh install reports no change.
        return languageSettings.getDeviceLanguage() != languageSettings.systemLanguageCode
    }

    private fun prepareOfflineData() {
        OfflineData.prepare(getApplication())
    }

    private fun applyLanguageChange(aVoid: Void?) {
        val languageSettings = LanguageSettings(getApplication())
        languageSettings.setDeviceLanguage(languageSettings.systemLanguageCode)
    }

    fun getLoggingOut(): LiveData<Boolean> {
        return loggingOut
    }

    fun logout() {
        loggingOut.value = true

        // After the logout request completes, the repository, the search data and the offline
        // manager are reset, and the logout result is passed on unchanged.
        oax.util()
                .after(oax.communityX().user().logout()) { result ->
                    RepositoryManager.instance(getApplication<Application>()).safeReset()
                    SearchManager.instance(getApplication<Application>()).clear()
                    OfflineManager(getApplication<Application>()).reset(false)
                    result
                }
                .async {result -> onLogoutFinished(result)}
    }

    private fun onLogoutFinished(result: LogoutResult?) {
        // Cleared on completion whatever the result, which ends the logging-out state.
        loggingOut.value = false
    }

    override fun onCleared() {
        super.onCleared()
        oax.cancel()

        // Mirrors the check in init, so the observer is removed and the release is made only when
        // they were added.
        if (getApplication<Application>().resources.getBoolean(R.bool.offline__enabled)) {
            OfflineStateLiveData.getInstance(getApplication()).run {
                removeObserver(offlineStateObserver)
                release()
            }
        }
    }

    private class LanguageSettings(context: Context) {
        private val preferences: SharedPreferences
        val systemLanguageCode: String

        init {
            // The system code is read from a string resource and serves as the default device
            // language.
            systemLanguageCode = context.getString(de.alpstein.alpregio.Trentino.R.string.app__system_language_code)
            preferences = context.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)
        }

        fun getDeviceLanguage(): String {
            // Falls back to the system code both when the key is missing and when the stored value
            // is null.
            return preferences.getString("device_language", systemLanguageCode) ?: systemLanguageCode
        }

        fun setDeviceLanguage(newLanguage: String) {
            preferences.edit().putString("device_language", newLanguage).apply()
        }
    }
}
