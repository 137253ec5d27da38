/*
 * Tests WeatherUiHelper's icon loading, background tiling, temperature text and weather-code
 * strings. A local HTTP server on a free port returns the same 4×4 PNG for every path and records
 * each requested path. The tests can therefore check the URL the helper builds from the base URL,
 * icon code, size and density. Loading finishes asynchronously, so waitFor pumps the main looper
 * until the view has its image. The server is stopped after each test.
 */
package com.zendelix.showcase.content.verbose

import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.sun.net.httpserver.HttpServer
import com.zendelix.format.TemperatureFormatter
import com.zendelix.framework.display.Density
import com.zendelix.sdk.objects.weather.Forecast
import com.zendelix.sdk.objects.weather.Icon
import com.zendelix.sdk.objects.weather.Temperature
import com.zendelix.showcase.MainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Locale
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WeatherUiHelperTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Synchronized because the server's handler threads add paths while the test thread reads the
     * list.
     */
    private val requested = Collections.synchronizedList(mutableListOf<String>())

    /** Serves a 4×4 picture for any path, as the weather icon host does. */
    private val iconHost = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Encodes the PNG once; every response sends these same bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // The context "/" matches every path, so the server answers any icon name the helper asks
        // for.
        createContext("/") { exchange ->
            requested += exchange.requestURI.path
            // The known length lets the server send a fixed-length body, which the client reads to
            // the end.
            exchange.sendResponseHeaders(200, png.size.toLong())
            exchange.responseBody.use { it.write(png) }
        }
        // The server is bound to port 0, so the system picks a free port; baseUrl reads it back.
        start()
    }
    /**
     * Only the path is recorded, without the query, so the expected paths show what the helper
     * adds after "/weather".
     */
    private val baseUrl = "http://127.0.0.1:${iconHost.address.port}/weather?unused=1"
    private val forecast = Forecast(Icon(Icon.Code.SUN_CLOUDY_BRIGHT_NIGHT))

    @After
    fun stopHost() = iconHost.stop(0)

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so callbacks posted there run,
     * then sleeps 20 ms. On timeout it returns quietly and the assertions that follow fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun loadsTheIconOfAForecast() {
        // Lays the view out at 48×48 so it has a size before the load starts.
        val iconView = ImageView(activity).apply { layout(0, 0, 48, 48) }
        WeatherUiHelper.loadIconInto(activity, iconView, baseUrl, forecast, WeatherUiHelper.IconSize.MEDIUM, Density.XHDPI)

        // The content description is set during the call, before any wait.
        assertEquals("Partly cloudy", iconView.contentDescription)
        waitFor { iconView.drawable != null }
        // MEDIUM at XHDPI gives "125@2x", and the night code gives the name
        // "SunCloudyBright_Night"; exactly one request is made.
        assertEquals(listOf("/weather/SunCloudyBright_Night125@2x.png"), requested)
        assertTrue(iconView.drawable != null)
    }

    @Test
    fun tilesThePatternOfAForecastAsBackground() {
        val layout = CoordinatorLayout(activity)
        WeatherUiHelper.loadIconBackground(activity, layout, baseUrl, forecast, Density.MDPI)

        waitFor { layout.background != null }
        // The background uses the "Pattern" file at size "100" with no density suffix at MDPI.
        assertEquals(listOf("/weather/PatternSunCloudyBright_Night100.png"), requested)
        val background = layout.background as BitmapDrawable
        assertEquals(Shader.TileMode.REPEAT, background.tileModeX)
        assertEquals(Shader.TileMode.REPEAT, background.tileModeY)
    }

    @Test
    fun formatsAndColoursTemperatures() {
        val formatter = TemperatureFormatter(Locale.UK)
        val text = TextView(activity)
        // The pairs test the edges of the bands: −1 falls below zero, 14 is low, 15 is mid and 30
        // is high.
        for ((celsius, colour) in listOf(-1 to R.color.weather_temperature_underneath_zero, 14 to R.color.weather_temperature_low,
                15 to R.color.weather_temperature_mid, 30 to R.color.weather_temperature_high)) {
            WeatherUiHelper.bindTemperatureText(text, activity, celsius, formatter, true)
            assertEquals("$celsius °C", text.text.toString())
            assertEquals(ContextCompat.getColor(activity, colour), text.currentTextColor)
        }

        // A null formatter hides the view instead of showing text.
        WeatherUiHelper.bindTemperatureText(text, activity, 20, null, true)
        assertEquals(View.GONE, text.visibility)

        val range = TextView(activity)
        WeatherUiHelper.bindTemperatureRange(activity, range, Temperature(20, 8), formatter, true)
        // Temperature(20, 8) shows its second value first, so 8 is the low end.
        // formatTemperatureRange returns the same range as HTML, with the low end in strong.
        assertEquals("8° – 20°", range.text.toString())
        assertEquals(View.VISIBLE, range.visibility)
        assertEquals("<strong>8°</strong> – 20°", WeatherUiHelper.formatTemperatureRange(activity, Temperature(20, 8), formatter, true))
    }

    @Test
    fun eachWeatherCodeHasItsText() {
        for (code in Icon.Code.values()) {
            val text = activity.getString(WeatherUiHelper.weatherCodeToStringRes(code))
            // valueOf throws when a night code has no day code, so every *_NIGHT code needs a day
            // counterpart; codes without the suffix are compared with themselves.
            val day = Icon.Code.valueOf(code.name.removeSuffix("_NIGHT"))
            // SUNNY_NIGHT is the one night code whose text differs from its day code's text.
            if (code == Icon.Code.SUNNY_NIGHT) {
                assertNotEquals(activity.getString(WeatherUiHelper.weatherCodeToStringRes(day)), text)
            } else {
                assertEquals(activity.getString(WeatherUiHelper.weatherCodeToStringRes(day)), text)
            }
            // Passes the code name as the message, so a blank text names the code that has it.
            assertTrue(code.name, text.isNotBlank())
        }
        assertEquals("Thunderstorm with sleet", activity.getString(WeatherUiHelper.weatherCodeToStringRes(Icon.Code.CLOUD_THUNDER_RAIN_SNOW)))
    }
}
