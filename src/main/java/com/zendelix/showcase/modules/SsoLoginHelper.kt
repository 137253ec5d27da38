package com.zendelix.showcase.modules

import android.webkit.WebView
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import org.json.JSONObject

/**
 * Reads the sign-in data that the account pages hold for the app: the activated account's user
 * name and password, or the sign-in service and the page to return to.
 */
class SsoLoginHelper private constructor() {

    companion object {
        @JvmStatic
        val instance = SsoLoginHelper()
    }

    fun activate(webView: WebView?, callback: (String?, String?) -> Unit) {
        read(webView, "oa.i.IActivation.loginData()") { data ->
            callback(data?.optString("username")?.ifEmpty { null }, data?.optString("password")?.ifEmpty { null })
        }
    }

    fun ssoLogin(webView: WebView?, callback: (SingleSignOnProvider?, String?) -> Unit) {
        read(webView, "oa.i.ISingleSignOn.loginData()") { data ->
            val provider = SingleSignOnProvider.values().firstOrNull { it.mRawValue == data?.optString("provider") }
            callback(provider, data?.optString("redirection")?.ifEmpty { null })
        }
    }

    private fun read(webView: WebView?, script: String, callback: (JSONObject?) -> Unit) {
        if (webView == null) return callback(null)
        webView.evaluateJavascript(script) { result ->
            callback(runCatching { JSONObject(result) }.getOrNull())
        }
    }
}
