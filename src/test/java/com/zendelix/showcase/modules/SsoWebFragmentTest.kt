/*
 * Exercises SsoWebFragment on the account-merge page. showMerge() asks the SDK for the merge URL
 * with a token, shows the fragment in a ModuleHost and returns its WebView. open() hands a link to
 * the fragment's WebViewClient as if the page had followed it, then idles the main looper so the
 * work the client posts runs before the checks. Tests cover the custom-scheme links for login,
 * merge success, account switching and Google sign-in, then links to other hosts against the
 * portal's own pages.
 */
package com.zendelix.showcase.modules

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.community.auth.SsoLoginDialog
import com.zendelix.showcase.community.auth.SsoUtils
import com.zendelix.showcase.community.login.LogoutFragment
import com.zendelix.showcase.modules.ModuleHost.Companion.idle
import com.zendelix.showcase.modules.ModuleHost.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SsoWebFragmentTest : StubServerTest() {

    /**
     * Set by showMerge(), which every test calls first.
     */
    private lateinit var host: ModuleHost
    private lateinit var module: SsoWebFragment

    private fun showMerge(): WebView {
        // Builds the merge URL synchronously; the arguments are passed through as they stand.
        val url = oax.communityX().getViewrangerMergeUrl(true, "vr-token", true, emptyList()).sync()
        module = SsoWebFragment.newInstance("vr-token", "Merge accounts", url)
        host = ModuleHost.show(module)
        return module.getWebView()!!
    }

    /** The page opens [url]: the module's WebViewClient decides. */
    private fun open(webView: WebView, url: String): Boolean {
        @Suppress("DEPRECATION")
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        idle()
        return handled
    }

    /**
     * The newest SsoLoginDialog among the module's child fragments, or null if none is shown.
     */
    private fun dialog() = module.childFragmentManager.fragments.filterIsInstance<SsoLoginDialog>().lastOrNull()

    @Test
    fun showsTheMergePageAndItsLoginLinkPreparesTheLogin() {
        val webView = showMerge()
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("app-account-merge.html"))
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("mergeToken=vr-token"))
        assertEquals("Merge accounts", module.getToolbar()!!.title)

        assertTrue(open(webView, "showcase://viewranger/login/zendelix?email=anna"))
        // The login link prepares the login: the user name is taken from the link's email
        // parameter before the dialog opens.
        assertEquals("anna", oax.communityX().user().userName)
        assertNotNull(dialog())
    }

    @Test
    fun mergeSuccessSyncsAndOpensMyPageOnce() {
        val webView = showMerge()
        var syncs = 0
        // Counts community-sync broadcasts with a local receiver registered before the link is
        // opened.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                syncs++
            }
        }, IntentFilter(RepositoryManager.ACTION_COMMUNITY_SYNC))

        assertTrue(open(webView, "zendelix://viewranger/merge/success"))
        assertEquals(1, syncs)
        assertTrue(host.top() is MyPageFragment)

        // A second success syncs again, but the back stack stays at 1 entry. The first screen was
        // added without a back-stack entry, and navigate() adds one each time, so a single entry
        // means My Page was pushed only once.
        assertTrue(open(webView, "zendelix://viewranger/merge/success"))
        assertEquals(2, syncs)
        assertEquals(1, host.childFragmentManager.backStackEntryCount)
    }

    @Test
    fun switchAccountLogsOutAndLoadsTheMergePageAgain() {
        signIn()
        val webView = showMerge()
        assertTrue(open(webView, "showcase://viewranger/switchAccount"))
        // The logout fragment is added at once; the logout itself finishes asynchronously.
        assertTrue(module.childFragmentManager.fragments.any { it is LogoutFragment })

        // waitFor polls the main looper for up to 500 rounds of 10 ms until the login dialog
        // appears.
        waitFor { dialog() != null }
        assertEquals(null, oax.communityX().user().userName)
        assertFalse(module.childFragmentManager.fragments.any { it is LogoutFragment })
        // After logout the merge page is loaded again, now with an sso parameter.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("sso=google"))
    }

    @Test
    fun googleSignInOnTheSsoHostLogsIn() {
        val webView = showMerge()
        assertTrue(open(webView, "showcase://sso-google/callback"))
        // The Google callback link starts an activity for a result with the SDK's sign-in action.
        val started = shadowOf(module.requireActivity()).nextStartedActivityForResult
        assertEquals(SsoUtils.ACTION_SIGN_IN, started.intent.action)

        // Feeds back a successful result with an id token; the sign-in against the server
        // completes asynchronously.
        shadowOf(module.requireActivity()).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra(SsoUtils.EXTRA_ID_TOKEN, "anna-google-id-token"))
        waitFor { oax.communityX().user().userName == "anna" }
    }

    @Test
    fun linksOfOtherHostsGoToTheBrowserAndOwnPagesOpenInTheModule() {
        val webView = showMerge()
        assertTrue(open(webView, "https://www.example.org/help"))
        // A link to another host is handed to an external activity with the link as its data.
        assertEquals("https://www.example.org/help", shadowOf(module.requireActivity()).nextStartedActivity.dataString)

        // Builds a portal page URL from the part of the loaded URL before "/portal/", so it counts
        // as one of the portal's own pages.
        val own = shadowOf(webView).lastLoadedUrl.substringBefore("/portal/") + "/portal/showcase/app-privacy.html"
        assertTrue(open(webView, own))
        // The own page opens as a new SsoWebFragment on top of the host, and it keeps the merge
        // token.
        val child = host.top() as SsoWebFragment
        assertEquals(own, child.requireArguments().getString("url"))
        assertEquals("vr-token", child.requireArguments().getString("viewranger_merge_token"))
    }
}
