/*
 * Tests the incentive banner view: it starts hidden and becomes visible once a banner parsed from
 * JSON is bound. It then shows the title, a text colour chosen by `textColorLight` and the
 * banner's background colour. Taps on the button and on the whole view both go to the
 * `ButtonListener` with the button URL. The icon is fetched asynchronously from the test server's
 * icon font, so the first test polls the server's request log. Binding without `buttonUrl` hides
 * the button, and binding null hides the whole view.
 */
package com.zendelix.showcase.community.incentives

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.community.incentives.ViewRangerBanner
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** My Page's incentive banner: title, text and icon in its colours, reporting its URL when tapped. */
class ViewRangerIncentivesBannerViewTest : StubServerTest() {

    /** A fresh Glide: the one of earlier tests may still be busy with their loads. */
    @Before
    fun freshGlide() = Glide.tearDown()

    /**
     * Builds a banner from four fixed fields plus the given fragment, which is spliced in before
     * the closing brace. The fragment must therefore be empty or start with a comma: `banner("")`
     * yields just title, text, icon "star" and bgColor #1B5E20.
     */
    private fun banner(json: String) = ObjectMapper().readValue(
        """{"title": "Go further", "text": "Plan offline", "icon": {"name": "star"}, "bgColor": "#1B5E20"$json}""", ViewRangerBanner::class.java)

    @Test
    fun bannerShowsItsContentLoadsItsIconAndReportsItsUrl() {
        val activity = startMainActivity()
        val view = ViewRangerIncentivesBannerView(activity, Robolectric.buildAttributeSet().build())
        val urls = mutableListOf<String>()
        view.setListener(object : ButtonListener {
            override fun onUrlClicked(url: String) {
                urls += url
            }
        })
        assertEquals(View.GONE, view.visibility)

        // `textColorLight` true selects the light text colour checked below. `buttonUrl` makes the
        // button live.
        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity),
            banner(""", "textColorLight": true, "buttonText": "Learn more", "buttonUrl": "https://offer.example/pro""""))

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Go further", view.findViewById<TextView>(R.id.incentive_banner_title).text.toString())
        // Opaque E7E7E7 is the light text colour. The icon request polled further down carries the
        // same value without alpha as its `color` query.
        assertEquals(0xFFE7E7E7.toInt(), view.findViewById<TextView>(R.id.incentive_banner_text).currentTextColor)
        assertEquals(Color.parseColor("#1B5E20"), (view.background as ColorDrawable).color)
        view.findViewById<View>(R.id.incentive_banner_button).performClick()
        // A tap on the banner itself reports the same URL as the button, so the listener sees it
        // twice.
        view.performClick()
        assertEquals(listOf("https://offer.example/pro", "https://offer.example/pro"), urls)

        // The icon, drawn in the text's colour, comes from the icon font of the stand-in server
        val deadline = System.currentTimeMillis() + 30_000
        // The icon loads through Glide off the test thread, so the loop advances the main looper
        // in 20 ms steps until the server has seen the request. It fails the test after 30 seconds
        // of wall time.
        while (server.requests().none { it.path.endsWith("/iconfont/star.png") && it.query["color"] == "E7E7E7" }) {
            assertTrue(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    @Test
    fun bannerWithoutAButtonUrlHidesTheButtonAndNoBannerHidesTheView() {
        val activity = startMainActivity()
        val view = ViewRangerIncentivesBannerView(activity, Robolectric.buildAttributeSet().build())
        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity), banner(""", "buttonText": "Learn more""""))
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.incentive_banner_button).visibility)
        // Without `textColorLight` the text falls back to the dark colour 0xFF272727.
        assertEquals(0xFF272727.toInt(), view.findViewById<TextView>(R.id.incentive_banner_text).currentTextColor)

        // Rebinding with null must hide a view that was already showing a banner, not just leave
        // it in its last state.
        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity), null)
        assertEquals(View.GONE, view.visibility)
    }
}
