/*
 * Handles the custom-scheme links a web page opens in the WebView to run a community account flow
 * of merge, activation, plain login, single sign-on and account switching, and reports page clicks
 * to analytics through a JavaScript bridge. handleUrl checks the scheme, then the host, then the
 * path, and hands off to analytics, navigation, login dialogs or headless child fragments. The
 * arguments bundle (merge token, url, module title) is shared state: showLoginResult, startLogin
 * and onChangeFinished read it, and createChildFragment copies it. Switching account chains
 * logout, then onChangeFinished, then a fresh merge URL, which is loaded before the login dialog
 * reopens.
 */
package com.zendelix.showcase.modules

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.LogoutResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.Analytics
import com.zendelix.showcase.community.login.LoginFragment
import com.zendelix.showcase.community.login.LogoutFragment
import com.zendelix.showcase.community.auth.SsoLoginDialog
import com.zendelix.showcase.community.auth.SsoUtils
import com.zendelix.showcase.framework.DebugLog
import com.zendelix.showcase.framework.util.FragmentAttachCheck
import de.alpstein.alpregio.Trentino.R as AppR

/**
 * Besides its own link handling, receives results from the headless LoginFragment and
 * LogoutFragment children it adds, through the two listener interfaces.
 */
class SsoWebFragment : BaseModuleFragment(), LoginFragment.LoginListener, LogoutFragment.LogoutListener {

    /**
     * Object registered with the WebView under the name "ViewrangerPage", so page scripts can call
     * notifyAccountClick.
     */
    private class JsBridge(private val handler: Handler) {
        companion object {
            /**
             * Maps the flag to one of two event names: true gives "merge_clicked" and false gives
             * "activate_clicked".
             */
            private fun logAccountClick(merge: Boolean) {
                Analytics.trackEvent(if (merge) "merge_clicked" else "activate_clicked")
            }
        }

        /**
         * JavaScript interface.
         */
        @JavascriptInterface
        fun notifyAccountClick(isMerge: Boolean) {
            // JavascriptInterface methods run on a WebView background thread, so the analytics
            // call is posted to the handler passed in from handler().
            handler.post {
                logAccountClick(isMerge)
            }
        }
    }

    companion object {
        /**
         * Creates a new SsoWebFragment.
         *
         * @param mergeToken The `viewranger_merge_token` or null.
         * @param title The optional title of the module.
         * @param url The optional url to open.
         */
        @JvmStatic
        fun newInstance(
            mergeToken: String?,
            title: String?,
            url: String?
        ): SsoWebFragment {
            // These keys must match the ones read back in showLoginResult, startLogin and
            // onChangeFinished.
            val args = Bundle().apply {
                putString("viewranger_merge_token", mergeToken)
                putString("url", url)
                putString("module_title", title)
            }
            return SsoWebFragment().also { fragment ->
                fragment.arguments = args
            }
        }
    }

    /**
     * Returns true only when the link was consumed here; a null url, a foreign scheme or host, or
     * an unknown path returns false so the base class can handle it.
     */
    override fun handleUrl(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val urlScheme = getString(R.string.app__url_scheme)
        val genericScheme = getString(AppR.string.app_uri_scheme_generic)
        val viewrangerHost = getString(AppR.string.app_uri_host_viewranger)
        val ssoHost = getString(AppR.string.app_uri_host_single_sign_on_platform)

        // Scheme match is case-insensitive against either of two configured schemes.
        if (urlScheme.equals(uri.scheme, ignoreCase = true) ||
            genericScheme.equals(uri.scheme, ignoreCase = true)
        ) {
            // The SSO host resource is a format string filled with the Google provider's raw
            // value; the host must equal it or the other configured host.
            if (viewrangerHost.equals(uri.host, ignoreCase = true) ||
                String.format(
                    ssoHost,
                    SingleSignOnProvider.GOOGLE.mRawValue
                ).equals(uri.host, ignoreCase = true)
            ) {
                // Branches are tried in order, so on the Google SSO host a path such as
                // "/activate" still takes the path branch; the host-only branch further down
                // catches only paths matched by none of these.
                when {
                    "/merge/later".equals(uri.path, ignoreCase = true) -> {
                        Analytics.trackEvent("merge_later")
                        navigator().popToRoot()
                    }
                    "/login/zendelix".equals(
                        uri.path,
                        ignoreCase = true
                    ) -> {
                        Analytics.trackEvent("login_clicked")
                        startLogin(uri.getQueryParameter("email"))
                    }
                    "/activate".equals(uri.path, ignoreCase = true) -> {
                        Analytics.trackEvent("activate_success")
                        SsoLoginHelper.instance.activate(
                            getWebView()
                        ) { username: String?, password: String? ->
                            when {
                                // The activation callback can arrive after the fragment is
                                // detached; its result is then dropped, because child fragments
                                // and navigator() need an attached fragment.
                                !FragmentAttachCheck.isAttached(this) -> {
                                }
                                username != null && password != null -> {
                                    // LoginFragment is added without a container, so it runs
                                    // headless and reports back through onLoginResult.
                                    childFragmentManager.beginTransaction()
                                        .add(
                                            LoginFragment.newInstance(
                                                username,
                                                password,
                                                false
                                            ), null
                                        ).commit()
                                }
                                else -> {
                                    DebugLog.error(
                                        SsoWebFragment::class.java.name, "Failed to extract LoginData"
                                    )
                                    navigator().popToRoot()
                                }
                            }
                        }
                    }
                    "/merge/success".equals(uri.path, ignoreCase = true) -> {
                        // reload community data
                        Analytics.trackEvent("merge_success")
                        // Requests a repository sync before refreshing the community view, then
                        // opens the personal page unless "community" is already open.
                        RepositoryManager.instance(context).requestCommunitySync()
                        updateCommunity()
                        if (!navigator().isOpen("community")) {
                            navigator().open(MyPageFragment.FACTORY.create(), null)
                        }
                    }
                    "/singleSignOnUser".equals(
                        uri.path,
                        ignoreCase = true
                    ) -> {
                        Analytics.trackEvent("sso_login_clicked")
                        // Cookies are cleared without waiting for the removal callback before the
                        // helper starts the SSO login.
                        CookieManager.getInstance()?.removeAllCookies(null)
                        SsoLoginHelper.instance.ssoLogin(
                            getWebView()
                        ) { provider: SingleSignOnProvider?, redirection: String? ->
                            if (provider != null && redirection != null) {
                                showLoginResult(Pair(provider, redirection))
                            } else {
                                DebugLog.error(
                                    SsoWebFragment::class.java.name,
                                    "Failed to extract LoginData"
                                )
                                navigator().popToRoot()
                            }
                        }
                    }
                    "/switchAccount".equals(uri.path, ignoreCase = true) -> {
                        Analytics.trackEvent("switchAccount")
                        // Headless LogoutFragment; when it finishes, onChangeFinished loads a new
                        // merge URL.
                        childFragmentManager.beginTransaction()
                            .add(LogoutFragment.newInstance(), null).commit()
                    }
                    String.format(
                        ssoHost,
                        SingleSignOnProvider.GOOGLE.mRawValue
                    ).equals(uri.host, ignoreCase = true) -> {
                        Analytics.trackEvent("sso_login_clicked")
                        // pendingResult may be null, in which case no dialog appears but the link
                        // still counts as handled.
                        SsoUtils.pendingResult(this)?.also {
                            showLoginResult(it)
                        }
                    }
                    else -> return false
                }
                return true
            }
        }
        return false
    }

    @SuppressLint("AddJavascriptInterface")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Removing the name first means the page sees only the bridge built with the current
        // handler.
        getWebView()?.removeJavascriptInterface("ViewrangerPage")
        getWebView()?.addJavascriptInterface(JsBridge(handler()), "ViewrangerPage")
        getWebView()?.also {
            // Pages are always fetched from the network, so a reload never shows a stale cached
            // page.
            it.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseResult gives null for results that are not SSO results, and those are ignored here.
        SsoUtils.parseResult(requireContext(), requestCode, resultCode, data)?.also {
            showLoginResult(it)
        }
    }

    /**
     * Passes the provider and redirection pair together with the merge token stored in
     * newInstance, which may be null.
     */
    private fun showLoginResult(result: Pair<SingleSignOnProvider, String>) {
        showDialog(
            SsoLoginDialog.create(
                ssoResult = result,
                mergeToken = arguments?.getString("viewranger_merge_token")
            ), null
        )
    }

    /**
     * A null email skips prepareLogin, but the dialog is still shown, with only the merge token.
     */
    private fun startLogin(email: String?) {
        email?.also {
            sdk().communityX().user().prepareLogin(it)
        }
        showDialog(
            SsoLoginDialog.create(
                mergeToken = arguments?.getString("viewranger_merge_token")
            ), null
        )
    }

    /**
     * Copies every argument first and then replaces only "url", so the child keeps the parent's
     * merge token and title.
     */
    override fun createChildFragment(url: String?): BaseModuleFragment {
        val bundle = Bundle()
        arguments?.let { bundle.putAll(it) }
        bundle.putString("url", url)
        return SsoWebFragment().apply {
            arguments = bundle
        }
    }

    /**
     * The result is not inspected: the community view is refreshed and the personal page opened
     * just as after a merge success.
     */
    override fun onLoginResult(fragment: LoginFragment, result: LoginResult?) {
        updateCommunity()
        if (!navigator().isOpen("community")) {
            navigator().open(MyPageFragment.FACTORY.create(), null)
        }
    }

    override fun onChangeFinished(fragment: LogoutFragment, result: LogoutResult?) {
        // State loss is allowed because this callback can arrive after the host's state has been
        // saved.
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()

        // Asks for the merge URL for the same merge token, with SSO allowed by a boolean resource
        // and Google as the only provider; the URL arrives asynchronously.
        sdk().communityX().getViewrangerMergeUrl(
            false,
            arguments?.getString("viewranger_merge_token"),
            resources.getBoolean(R.bool.community__single_sign_on__enabled),
            listOf(SingleSignOnProvider.GOOGLE)
        ).async { mergeUrl ->
            onMergeUrlReady(mergeUrl)
        }
    }

    // after logout is finished, a new Url is prepared for loading into the webView
    private fun onMergeUrlReady(mergeUrl: String?) {
        // Clears cookies before loading the new URL, then reopens the login dialog without an
        // email and without preparing a login.
        CookieManager.getInstance()?.removeAllCookies(null)
        loadUrl(mergeUrl)
        startLogin(null)
    }
}
