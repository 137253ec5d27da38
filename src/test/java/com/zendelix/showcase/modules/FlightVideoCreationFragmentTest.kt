/*
 * Tests FlightVideoCreationFragment inside MainActivity against the stub server. The screen opens
 * for tour 1001 with a prefilled title, the create button posts the order, and the answer appears
 * as a MessageDialog in the fragment's child manager. The stub billing store decides whether the
 * pro options work: without a pro purchase the one-minute switch stays off and the upsell dialog
 * appears, and with one the switch turns on and music selection opens AudioSelectionFragment. Each
 * sent request body is parsed as JSON to check what was ordered.
 */
package com.zendelix.showcase.modules

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.zendelix.framework.views.SelectionButton
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.content.audioselection.AudioSelectionDialog
import com.zendelix.showcase.content.audioselection.AudioSelectionFragment
import com.zendelix.showcase.framework.dialog.MessageDialog
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.purchase.BillingStore
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.stubs.StubBillingStore
import de.alpstein.alpregio.Trentino.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FlightVideoCreationFragmentTest : StubServerTest() {

    private lateinit var activity: MainActivity
    private lateinit var screen: FlightVideoCreationFragment

    @After
    fun removeStore() {
        // BillingStore.installed is static; resetting it keeps a stub purchase from one test out
        // of the next.
        BillingStore.installed = null
    }

    private fun show() {
        // Cast because navigate is called on MainActivity.
        activity = startMainActivity() as MainActivity
        screen = FlightVideoCreationFragment.createInstance("1001", OoiType.TOUR, "Lago di Tovel loop")
        activity.navigate(screen, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun order(): MessageDialog {
        screen.requireView().findViewById<StandardButton>(R.id.button_create).performClick()
        // The answer follows a server round trip, so the main thread is polled until the tagged
        // dialog exists.
        awaitMain("the answer to the order") { screen.childFragmentManager.findFragmentByTag("video_creation_dialog") != null }
        return screen.childFragmentManager.findFragmentByTag("video_creation_dialog") as MessageDialog
    }

    /**
     * If the view is missing, the null text becomes the string "null", which fails the
     * comparisons.
     */
    private fun MessageDialog.text(id: Int) = (dialog as AlertDialog).findViewById<TextView>(id)?.text.toString()

    private fun upsellShown() = screen.childFragmentManager.fragments.any { it is AudioSelectionDialog }

    @Test
    fun ordersTheVideoOfTheTourAndShowsTheAnswer() {
        signIn()
        show()
        assertEquals("Lago di Tovel loop", screen.requireView().findViewById<EditText>(R.id.ooi_title).text.toString())
        screen.requireView().findViewById<EditText>(R.id.ooi_title).setText("Red lake")

        val answer = order()
        val sent = server.requests().last { it.path == "/api/v2/project/showcase/flightvideo/tour/1001" }
        // The edited title is what gets sent, and with no music picked the body has no "audio"
        // key.
        assertEquals("Red lake", parseBody(sent.body).path("title").asText())
        assertFalse(parseBody(sent.body).has("audio"))
        assertEquals(context.getString(R.string.flightVideo_created1), answer.text(androidx.appcompat.R.id.alertTitle))

        (answer.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isAdded)
    }

    @Test
    fun aRefusedOrderShowsTheError() {
        // Without a signed-in user the order is refused and the dialog's message shows the error
        // text.
        show()
        assertEquals(context.getString(R.string.tourplanner_flightVideo_error), order().text(android.R.id.message))
    }

    @Test
    fun proOptionsStayOffWithoutPro() {
        signIn()
        show()
        val oneMinute = screen.requireView().findViewById<SwitchCompat>(R.id.switch_one_minute_video)
        oneMinute.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(oneMinute.isChecked)
        // The click is undone and the upsell dialog is shown instead.
        assertTrue(upsellShown())

        screen.requireView().findViewById<SelectionButton>(R.id.music_selection).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without pro the music button opens no new screen, so this fragment stays resumed.
        assertTrue(screen.isResumed)
        order()
        val sent = server.requests().last { it.path.endsWith("/flightvideo/tour/1001") }
        // The sent body keeps the one-minute option false despite the click.
        assertFalse(parseBody(sent.body).path("oneMinuteVideo").asBoolean())
    }

    @Test
    fun proMemberSetsTheOptionsAndPicksTheMusic() {
        signIn()
        val sku = context.getString(R.string.purchase_sku_pro)
        // The pro purchase is completed before the screen opens; the activity passed to the
        // billing flow is only built, not set up.
        StubBillingStore(mapOf(sku to "€29.99")).install().apply {
            launchBillingFlow(Robolectric.buildActivity(MainActivity::class.java).get(), sku, null)
            completePendingPurchase()
        }
        show()
        val oneMinute = screen.requireView().findViewById<SwitchCompat>(R.id.switch_one_minute_video)
        oneMinute.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(oneMinute.isChecked)
        assertFalse(upsellShown())

        screen.requireView().findViewById<SelectionButton>(R.id.music_selection).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With pro, music selection navigates to the audio selection screen.
        assertTrue(activity.supportFragmentManager.primaryNavigationFragment is AudioSelectionFragment)
    }

    /**
     * A plain Jackson mapper turns the request body into a tree so single fields can be read.
     */
    private fun parseBody(body: String) = com.fasterxml.jackson.databind.ObjectMapper().readTree(body)
}
