/*
 * Shows PasswordResetFragment in a ModuleHost and checks that it loads the lost-password page with
 * inline scripts off and titles its toolbar. It also checks that its WebViewClient claims followed
 * links and loads them in the same WebView.
 */
package com.zendelix.showcase.modules

import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PasswordResetFragmentTest : StubServerTest() {

    @Test
    fun showsTheLostPasswordPageAndFollowsItsLinksInPlace() {
        val module = PasswordResetFragment.newInstance(oax)
        ModuleHost.show(module)
        val webView = module.getWebView()!!
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("/app-lost-password.html?inlineScripts=false"))
        assertEquals("Reset password", module.getToolbar()!!.title)

        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://www.example.org/reset?code=1"))
        assertEquals("https://www.example.org/reset?code=1", shadowOf(webView).lastLoadedUrl)
    }
}
