package com.zendelix.showcase.community

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.modules.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegistrationWebFragmentTest : StubServerTest() {

    class Registration : RegistrationWebFragment() {
        fun skip(listener: (Boolean?) -> Unit) = skipRegistration { listener(it) }
    }

    private fun show(): Pair<ModuleHost, Registration> {
        val registration = Registration().apply { arguments = Bundle().apply { putString("url", server.url() + "/portal/showcase/app-register.html") } }
        val host = ModuleHost.show(androidx.fragment.app.Fragment())
        host.navigate(registration, null)
        ModuleHost.idle()
        return host to registration
    }

    @Test
    fun backGoesToThePageAndItsAnswerDecidesWhetherTheFlowEnds() {
        val (host, registration) = show()
        val activity = registration.requireActivity()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        val web = shadowOf(registration.getWebView())
        web.webViewClient.onPageFinished(registration.getWebView()!!, null)

        assertTrue(registration.onBackPressed())
        assertEquals("oa.i.IRegistrationProcess.back()", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        ModuleHost.idle()
        assertTrue(host.top() === registration)

        registration.getToolbar()!!.children().first { it is android.widget.ImageButton }.performClick()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        ModuleHost.idle()
        assertFalse(host.top() === registration)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun skipReportsThePagesAnswer() {
        val (_, registration) = show()
        val answers = mutableListOf<Boolean?>()
        registration.skip { answers.add(it) }
        val web = shadowOf(registration.getWebView())
        assertEquals("oa.i.IRegistrationProcess.skip()", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        registration.skip { answers.add(it) }
        web.lastEvaluatedJavascriptCallback.onReceiveValue("{\"step\":2}")
        assertEquals(listOf<Boolean?>(false, true), answers)
    }

    private fun android.view.ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
}
