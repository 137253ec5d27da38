/*
 * Base for web-based registration screens. While resumed, it locks rotation to the sensor range of
 * the current orientation, and it loads pages without the WebView cache. Once onContentReady has
 * run, the back key and the toolbar's navigation button both call the page's back() script; the
 * registration is left only when that call returns null or false. skipRegistration asks the page
 * to skip and passes the outcome to a listener.
 */
package com.zendelix.showcase.community

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import com.zendelix.sdk.ResultListener
import com.zendelix.showcase.modules.BaseModuleFragment

abstract class RegistrationWebFragment : BaseModuleFragment() {

    companion object

    /**
     * True between onContentReady and onDestroyView; onBackPressed only routes back into the page
     * during that window.
     */
    private var processStarted = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getToolbar()?.setNavigationOnClickListener(this::onNavigationClick)

        getWebView()?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
    }

    private fun onNavigationClick(view: View) {
        goBack()
    }

    override fun onResume() {
        super.onResume()

        // The orientation at resume time holds until onPause. For example, a screen resumed in
        // landscape can turn between the two landscape sides but not to portrait.
        if (resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // stay in landscape, following the sensor
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            // stay in portrait, following the sensor
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    override fun onPause() {
        super.onPause()

        // go back to the default orientation handling
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    private fun goBack() {
        getWebView()?.evaluateJavascript("oa.i.IRegistrationProcess.back()") { result: String? ->
            onBackResult(result)
        }
    }

    /**
     * evaluateJavascript reports the script's value as JSON text, so a JavaScript null arrives as
     * "null". Any other result, such as "true", leaves the fragment where it is.
     */
    private fun onBackResult(result: String?) {
        when {
            result == null -> exitRegistration()
            result.equals("null", true) -> exitRegistration()
            result.equals("false", true) -> exitRegistration()
        }
    }

    protected fun skipRegistration(listener: ResultListener<Boolean?>?) {
        getWebView()?.evaluateJavascript("oa.i.IRegistrationProcess.skip()") { result: String? ->
            onSkipResult(listener, result)
        }
    }

    private fun onSkipResult(listener: ResultListener<Boolean?>?, result: String?) {
        // Same rule as onBackResult: null, or "null" or "false" in any letter case, counts as
        // failure, and anything else counts as success.
        if (result == null || result.equals("null", true) || result.equals("false", true)) {
            listener?.onResult(false)
        } else {
            listener?.onResult(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        processStarted = false
    }

    override fun onContentReady() {
        super.onContentReady()

        processStarted = true
    }

    override fun onBackPressed(): Boolean {
        return if (processStarted) {
            goBack()
            true
        } else {
            false
        }
    }
}
