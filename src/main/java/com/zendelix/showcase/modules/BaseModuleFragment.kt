package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.BaseContentFragment

/**
 * A web module: the page of its "url" argument in a WebView under a toolbar that shows the
 * "module_title" argument. Links that the page opens go to [handleUrl], then to [onUrlSelected].
 */
open class BaseModuleFragment : BaseContentFragment() {

    private var webView: WebView? = null
    private var toolbar: Toolbar? = null

    companion object {
        @JvmStatic
        fun newInstance(url: String?): BaseModuleFragment = BaseModuleFragment().apply {
            arguments = Bundle().apply { putString("url", url) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        toolbar = Toolbar(context).apply { title = arguments?.getString("module_title") }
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

    fun loadUrl(url: String?) {
        url?.let { webView?.loadUrl(it) }
    }

    /** True when the module has handled a link itself (an app link); the page does not follow it. */
    protected open fun handleUrl(url: String?): Boolean = false

    /** True when the module has opened a link of the page itself; false lets the WebView load it. */
    protected open fun onUrlSelected(url: String?): Boolean = false

    private inner class ModuleWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            shouldOverrideUrlLoading(view, request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
            handleUrl(url) || onUrlSelected(url)
    }
}
