package com.zendelix.showcase.modules

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.BaseContentFragment

/**
 * A web module: the page of its "url" argument in a WebView under a toolbar that shows the
 * "module_title" argument. A link that the page opens goes to [handleUrl] (app links), then to
 * [onUrlSelected]; by default a page of the module's own host opens as the next screen of the
 * module ([createChildFragment]) and a page of another host goes to the browser.
 */
open class BaseModuleFragment : BaseContentFragment() {

    private var webView: WebView? = null
    private var toolbar: Toolbar? = null

    companion object {
        /** The "page" argument: the app page that a screen is, for [ModuleNavigator.isOpen]. */
        const val PAGE = "page"

        @JvmStatic
        fun newInstance(url: String?): BaseModuleFragment = BaseModuleFragment().apply {
            arguments = Bundle().apply { putString("url", url) }
        }
    }

    /** Opens the next screens of the app and closes them again. */
    inner class ModuleNavigator {
        fun open(fragment: Fragment, sharedElements: List<Pair<View, String?>>?) =
            fragmentNavigator().navigate(fragment, sharedElements)

        /** Whether a screen that is the app page [page] is open. */
        fun isOpen(page: String): Boolean = openFragments(requireActivity().supportFragmentManager)
            .any { it.arguments?.getString(PAGE) == page }

        /** Closes all screens opened on top of the first one. */
        fun popToRoot() {
            requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        private fun openFragments(manager: FragmentManager): List<Fragment> =
            manager.fragments.flatMap { listOf(it) + openFragments(it.childFragmentManager) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        toolbar = Toolbar(context).apply {
            title = arguments?.getString("module_title")
            setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        }
        webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            webViewClient = ModuleWebViewClient()
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.let { setToolbar(it) }
        if (savedInstanceState == null) loadUrl(arguments?.getString("url"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
        toolbar = null
    }

    fun getWebView(): WebView? = webView

    fun getToolbar(): Toolbar? = toolbar

    fun navigator(): ModuleNavigator = ModuleNavigator()

    fun handler(): Handler = uiHandler()

    fun sdk(): OAX = OAX(requireContext())

    fun loadUrl(url: String?) {
        url?.let { webView?.loadUrl(it) }
    }

    /** After a sign-in or a merge: the community's answers are loaded anew. */
    fun updateCommunity() {
        sdk().clearCache()
    }

    /** Leaves a registration flow: the module's screen closes. */
    fun exitRegistration() {
        finish()
    }

    /** The page has loaded. */
    protected open fun onContentReady() {}

    /** True when the module has handled a link itself (an app link); the page does not follow it. */
    protected open fun handleUrl(url: String?): Boolean = false

    /** The next screen of the module, for a page of its own host. */
    protected open fun createChildFragment(url: String?): BaseModuleFragment = newInstance(url)

    /** True when the module has opened a link of the page itself; false lets the WebView load it. */
    protected open fun onUrlSelected(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val own = Uri.parse(arguments?.getString("url") ?: "")
        if (uri.host != null && uri.host.equals(own.host, ignoreCase = true)) {
            navigator().open(createChildFragment(url), null)
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                return false
            }
        }
        return true
    }

    /** The module's WebViewClient: each link of the page goes through the module first. */
    inner class ModuleWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            shouldOverrideUrlLoading(view, request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
            handleUrl(url) || onUrlSelected(url)

        override fun onPageFinished(view: WebView, url: String?) {
            if (isAdded) onContentReady()
        }
    }
}
