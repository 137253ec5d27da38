/*
 * Tests the web registration screen, which asks the loaded page through JavaScript whether it
 * handles back and skip. The page URL points at the stub server's registration page, and each
 * answer is fed in by hand through the shadow WebView's last evaluated-JavaScript callback. Back,
 * from the system or from the toolbar's button, calls the page's back(): an answer of true keeps
 * the screen, and false ends the flow and releases the portrait lock. skip() reports null as false
 * and an object as true.
 */
package com.zendelix.showcase.community

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.modules.ModuleHost
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegistrationWebFragmentTest : StubServerTest() {

    /**
     * Subclass only so the test can reach skipRegistration, passing each answer to the given
     * lambda.
     */
    class Registration : RegistrationWebFragment() {
        fun skip(listener: (Boolean?) -> Unit) = skipRegistration { listener(it) }
    }

    private fun show(): Pair<MainActivity, Registration> {
        val registration = Registration().apply { arguments = Bundle().apply { putString("url", server.url() + "/portal/showcase/app-register.html") } }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navigate(registration, null)
        // Lets the navigation finish, so the screen is on top before the test reads it.
        ModuleHost.idle()
        return activity to registration
    }

    @Test
    fun backGoesToThePageAndItsAnswerDecidesWhetherTheFlowEnds() {
        val (activity, registration) = show()
        val top = { activity.supportFragmentManager.findFragmentById(R.id.main_container) }
        // The screen locks the orientation to portrait while it is shown.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        val web = shadowOf(registration.getWebView())
        // Page load is reported by hand, since the shadow WebView loads nothing.
        web.webViewClient.onPageFinished(registration.getWebView()!!, null)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("oa.i.IRegistrationProcess.back()", web.lastEvaluatedJavascript)
        // true means the page handled back itself, so the screen stays.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        ModuleHost.idle()
        assertTrue(top() === registration)

        // The toolbar's image button goes the same way as system back.
        registration.getToolbar()!!.children().first { it is android.widget.ImageButton }.performClick()
        web.lastEvaluatedJavascriptCallback.onReceiveValue("false")
        ModuleHost.idle()
        assertFalse(top() === registration)
        // false ends the flow, pops the screen and resets the orientation to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun skipReportsThePagesAnswer() {
        val (_, registration) = show()
        val answers = mutableListOf<Boolean?>()
        registration.skip { answers.add(it) }
        val web = shadowOf(registration.getWebView())
        assertEquals("oa.i.IRegistrationProcess.skip()", web.lastEvaluatedJavascript)
        // The page answering null is reported as false.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        registration.skip { answers.add(it) }
        // An object answer from the page is reported as true.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("{\"step\":2}")
        assertEquals(listOf<Boolean?>(false, true), answers)
    }

    /**
     * Lists the direct children of the view group in index order.
     */
    private fun android.view.ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
}
