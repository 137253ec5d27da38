/*
 * Drives CompassOverlayFragment inside a real MainActivity against the stub server. A GPS fix is
 * simulated through Robolectric's LocationManager shadow, and the test waits for the address text
 * before checking the altitude, accuracy and coordinate texts. Copy puts the address and
 * coordinates on the clipboard, and close brings back the FragmentNavigatorHost in the main
 * container.
 */
package com.zendelix.showcase.map

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.settings.FragmentNavigatorHost
import com.zendelix.showcase.sync.awaitMain
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.lifecycle.ViewModelProvider
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CompassOverlayFragmentTest : StubServerTest() {

    @Test
    fun showsThePositionAndCopiesAndCloses() {
        // The fine-location permission is granted before the fragment starts, so it can ask for
        // location updates.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The view model factory keeps the first test's Application: each test starts with a fresh one.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The navigation is queued on the main looper; idling it runs the fragment transaction
        // before the location is simulated.
        activity.navigate(CompassOverlayFragment.create(), null)
        shadowOf(Looper.getMainLooper()).idle()

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.07
            longitude = 11.12
            altitude = 1234.0
            accuracy = 5f
            time = System.currentTimeMillis()
        })
        fun text(id: Int) = activity.findViewById<TextView>(id)
        // The address arrives asynchronously, so the main thread is polled until the text matches,
        // trailing newline included.
        awaitMain("the address") { text(R.id.location_address).text.toString() == "38122 Trento\n" }
        assertEquals("My position: 1,234 m above sea level", text(R.id.location_altitude).text.toString())
        assertEquals("GPS accuracy: ±5 m", text(R.id.location_accuracy).text.toString())
        // 46.07 has 0.07 × 60 = 4.2 minutes, so 4' and 0.2 × 60 = 12"; 11.12 has 0.12 × 60 = 7.2
        // minutes, so 7' and 12". Decimal degrees are printed with five places.
        val coordinates = "Lat/Lon 46.07000, 11.12000\nDMS 46°04'12\"N 11°07'12\"E"
        assertEquals(coordinates, text(R.id.location_coordinates).text.toString())
        // The content description uses decimal degrees with hemisphere letters and no DMS line.
        assertEquals("46.07000° N, 11.12000° E", text(R.id.location_coordinates).contentDescription)

        activity.findViewById<android.view.View>(R.id.location_btn_copy).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is the address text, which already ends in a newline, followed directly by the
        // coordinate text.
        assertEquals("38122 Trento\n$coordinates", clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.findViewById<android.view.View>(R.id.button_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the close click and an idle looper, the overlay is gone and the main container
        // holds the navigator host again.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is FragmentNavigatorHost)
    }
}
