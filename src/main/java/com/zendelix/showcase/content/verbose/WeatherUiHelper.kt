/*
 * Builds weather icon URLs from a base URL, the forecast's icon code, an icon size and a density
 * suffix, then loads them through OAGlide, either into an ImageView or, for the "Pattern" variant,
 * as a tiled CoordinatorLayout background via TiledBackgroundTarget. It also formats temperatures
 * with a TemperatureFormatter and binds them to TextViews, optionally coloured by temperature
 * band, and maps each Icon.Code to a string resource that becomes the icon's content description.
 * The object holds no state, and each load or bind method that takes a nullable view returns
 * without doing anything when that view is null.
 */
package com.zendelix.showcase.content.verbose

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.zendelix.format.TemperatureFormatter
import com.zendelix.framework.display.Density
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.weather.Forecast
import com.zendelix.sdk.objects.weather.Icon
import com.zendelix.sdk.objects.weather.Temperature
import com.zendelix.sdk.utils.UriBuilder
import com.zendelix.showcase.framework.setHtmlTextAndVisibility
import com.zendelix.text.LocalizedText

import de.alpstein.alpregio.Trentino.R

internal object WeatherUiHelper {

    /**
     * The size number is written directly into the icon file segment, so choosing MEDIUM puts
     * "125" into the URL.
     */
    enum class IconSize(val size: Int) {
        NORMAL(100),
        MEDIUM(125),
        LARGE(150);
    }

    /**
     * Builds the URL for the weather icon. Will be adapted for density.
     *
     * @param iconBaseUrl base url of the weather icons
     * @param forecast the weather forecast whose icon is requested
     * @param size that indicates what icon size is needed
     * @param density that indicates the screen density
     * @return the complete image url for requesting the weather icon
     */
    internal fun buildIconUrl(
        iconBaseUrl: String,
        forecast: Forecast,
        size: IconSize,
        density: Density
    ): String {
        // Only the scheme, authority and path of the base URL are reused, so any query or fragment
        // in iconBaseUrl does not reach the built URL. When the base has no path, uri.path is
        // null, and null is what gets passed to appendPath.
        val uri = Uri.parse(iconBaseUrl)
        return UriBuilder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .appendPath(uri.path?.removePrefix("/"))
            .appendPath(forecast.icon.code.mRawValue + size.size + density.weatherSuffix)
            .build().toString()
    }

    internal fun loadIconInto(
        context: Context,
        iconView: ImageView?,
        iconBaseUrl: String,
        forecast: Forecast,
        size: IconSize,
        density: Density
    ) {
        // With no view, neither the content description nor the image request is set up.
        iconView ?: return

        val weatherCode = forecast.icon.code
        // The description is set before the image request starts, so it is in place no matter how
        // the load turns out.
        iconView.contentDescription = context.getString(weatherCodeToStringRes(weatherCode))

        val imageUrl = buildIconUrl(iconBaseUrl, forecast, size, density)

        OAGlide.with(context).load(imageUrl).into(iconView)
    }

    /**
     * Builds the URL for the patterned weather background icon. Will be adapted for density.
     *
     * @param iconBaseUrl base url of the weather icons
     * @param forecast the weather forecast whose icon is requested
     * @param density that indicates the screen density
     * @return the complete image url for requesting the patterned weather background icon
     */
    internal fun buildPatternIconUrl(
        iconBaseUrl: String,
        forecast: Forecast,
        density: Density
    ): String {
        // The base URL is handled the same way as in buildIconUrl. The only differences are the
        // "Pattern" prefix and a size fixed at IconSize.NORMAL (100), so the background icon never
        // varies by size.
        val uri = Uri.parse(iconBaseUrl)
        return UriBuilder().scheme(uri.scheme).authority(uri.authority)
            .appendPath(uri.path?.removePrefix("/"))
            .appendPath(
                "Pattern"
                        + forecast.icon.code.mRawValue
                        + IconSize.NORMAL.size
                        + density.weatherSuffix
            )
            .build().toString()
    }

    internal fun loadIconBackground(
        context: Context,
        coordinatorLayout: CoordinatorLayout?,
        iconBaseUrl: String,
        forecast: Forecast,
        density: Density
    ) {
        // With no layout, the pattern URL is not built and nothing is requested.
        coordinatorLayout ?: return

        val imageUrl = buildPatternIconUrl(iconBaseUrl, forecast, density)
        // TiledBackgroundTarget applies the result only if it arrives as a BitmapDrawable, so
        // other drawable types leave the layout background untouched.
        OAGlide.with(context)
            .load(imageUrl)
            .into(TiledBackgroundTarget(coordinatorLayout))
    }

    internal fun formatTemperature(
        temperature: Int,
        temperatureFormatter: TemperatureFormatter?
    ): String {
        // A missing formatter yields an empty string, which bindTemperatureText takes to mean that
        // there is no temperature to show.
        temperatureFormatter ?: return ""
        return temperatureFormatter.format(temperature).fullText()
    }

    /**
     * Sets the formatted temperature on the view, or hides the view when either the text or the
     * view is missing.
     */
    internal fun bindTemperatureText(
        textView: TextView?,
        context: Context,
        temperature: Int,
        formatter: TemperatureFormatter?,
        colorize: Boolean
    ) {
        val formattedText = formatTemperature(temperature, formatter)

        // No branch in this method sets the view back to VISIBLE, so the view's visibility is only
        // ever changed toward GONE.
        if (formattedText.isEmpty() || textView == null) {
            // Hide the temperature view if no temperature is set
            textView?.visibility = View.GONE
            return
        }
        textView.text = formattedText
        // When colorize is false, the view keeps whatever text colour it already had.
        if (colorize) {
            textView.setTextColor(
                when {
                    // The bands are below 0, 0 to 14, 15 to 29, and 30 or above. For example, 14
                    // picks the low colour, 15 picks mid, and 30 falls through to high.
                    temperature < 0 -> ContextCompat.getColor(context, R.color.weather_temperature_underneath_zero)
                    temperature in 0..14 -> ContextCompat.getColor(context, R.color.weather_temperature_low)
                    temperature in 15..29 -> ContextCompat.getColor(context, R.color.weather_temperature_mid)
                    else -> ContextCompat.getColor(context, R.color.weather_temperature_high)
                }
            )
        }
    }

    /**
     * Formats the high and low values and inserts them into the low_to_high string resource,
     * marking the low value up with a strong tag when requested.
     */
    internal fun formatTemperatureRange(
        context: Context,
        temperature: Temperature,
        temperatureFormatter: TemperatureFormatter,
        makeBold: Boolean
    ): String {
        // This uses the raw form of each formatted value, whereas formatTemperature returns
        // fullText.
        val tempHigh = temperatureFormatter.format(temperature.high).raw
        val tempLow = temperatureFormatter.format(temperature.low).raw

        var fullTemperatureString = tempHigh
        // Only the low value can be wrapped in strong tags; the high value is always passed as
        // plain text.
        val lowTemperatureString = if (makeBold) "<strong>$tempLow</strong>" else tempLow

        // The high value is given as the first argument and the low value as the second. Where
        // each one appears in the final text depends on the placeholders in the low_to_high
        // resource.
        fullTemperatureString = LocalizedText.create(context, R.string.low_to_high)
            .withArgument(fullTemperatureString).withArgument(lowTemperatureString).build()

        return fullTemperatureString
    }

    internal fun bindTemperatureRange(
        context: Context,
        textView: TextView?,
        temperature: Temperature,
        temperatureFormatter: TemperatureFormatter,
        makeBold: Boolean
    ) {
        // With no view, no range text is formatted at all.
        textView ?: return

        val temperatureRangeText =
            formatTemperatureRange(context, temperature, temperatureFormatter, makeBold)

        // The range string may contain strong markup, so it goes through the HTML-aware extension,
        // which also sets the view's visibility.
        textView.setHtmlTextAndVisibility(temperatureRangeText)
    }

    /**
     * Converts the [Icon.Code] to the right text resource.
     *
     * @param weatherCode to convert to the string resource id
     * @return the corresponding string resource id of the given [Icon.Code]
     */
    @StringRes
    internal fun weatherCodeToStringRes(weatherCode: Icon.Code): Int {
        // The when has no else branch, so as an expression it must cover every Icon.Code value,
        // and adding a new code makes compilation fail until a branch is added here. Each day code
        // shares its string with its matching _NIGHT code.
        return when (weatherCode) {
            Icon.Code.CLOUD_BRIGHT_RAIN_DRIZZLE,
            Icon.Code.CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT ->
                R.string.WeatherCode_CloudBrightRainDrizzle

            Icon.Code.CLOUD_BRIGHT_RAIN_EASY,
            Icon.Code.CLOUD_BRIGHT_RAIN_EASY_NIGHT ->
                R.string.WeatherCode_CloudBrightRainEasy

            Icon.Code.CLOUD_BRIGHT_RAIN_HARD,
            Icon.Code.CLOUD_BRIGHT_RAIN_HARD_NIGHT ->
                R.string.WeatherCode_CloudBrightRainHard

            Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_EASY,
            Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT ->
                R.string.WeatherCode_CloudBrightRainSnowEasy

            Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_HARD,
            Icon.Code.CLOUD_BRIGHT_RAIN_SNOW_HARD_NIGHT ->
                R.string.WeatherCode_CloudBrightRainSnowHard

            Icon.Code.CLOUD_BRIGHT_SNOW_DRIZZLE,
            Icon.Code.CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT ->
                R.string.WeatherCode_CloudBrightSnowDrizzle

            Icon.Code.CLOUD_BRIGHT_SNOW_EASY,
            Icon.Code.CLOUD_BRIGHT_SNOW_EASY_NIGHT ->
                R.string.WeatherCode_CloudBrightSnowEasy

            Icon.Code.CLOUD_BRIGHT_SNOW_HARD,
            Icon.Code.CLOUD_BRIGHT_SNOW_HARD_NIGHT ->
                R.string.WeatherCode_CloudBrightSnowHard

            Icon.Code.CLOUD_THUNDER_RAIN,
            Icon.Code.CLOUD_THUNDER_RAIN_NIGHT ->
                R.string.WeatherCode_CloudThunderRain

            Icon.Code.CLOUD_THUNDER_RAIN_SNOW,
            Icon.Code.CLOUD_THUNDER_RAIN_SNOW_NIGHT ->
                R.string.WeatherCode_CloudThunderRainSnow

            Icon.Code.CLOUD_THUNDER_SNOW,
            Icon.Code.CLOUD_THUNDER_SNOW_NIGHT ->
                R.string.WeatherCode_CloudThunderSnow

            Icon.Code.CLOUDY_BRIGHT,
            Icon.Code.CLOUDY_BRIGHT_NIGHT ->
                R.string.WeatherCode_CloudyBright

            Icon.Code.SUN_BRIGHT_CLOUD,
            Icon.Code.SUN_BRIGHT_CLOUD_NIGHT ->
                R.string.WeatherCode_SunBrightCloud

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_DRIZZLE,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_DRIZZLE_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainDrizzle

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_EASY,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_EASY_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainEasy

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_HARD,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_HARD_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainHard

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_EASY_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainSnowEasy

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainSnow

            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_DRIZZLE,
            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_DRIZZLE_NIGHT ->
                R.string.WeatherCode_SunCloudBrightSnowDrizzle

            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_EASY,
            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_EASY_NIGHT ->
                R.string.WeatherCode_SunCloudBrightSnowEasy

            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_HARD,
            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_HARD_NIGHT ->
                R.string.WeatherCode_SunCloudBrightSnowHard

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_THUNDER,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_THUNDER_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainThunder

            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER,
            Icon.Code.SUN_CLOUD_BRIGHT_RAIN_SNOW_THUNDER_NIGHT ->
                R.string.WeatherCode_SunCloudBrightRainSnowThunder

            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_THUNDER,
            Icon.Code.SUN_CLOUD_BRIGHT_SNOW_THUNDER_NIGHT ->
                R.string.WeatherCode_SunCloudBrightSnowThunder

            Icon.Code.SUN_CLOUDY_BRIGHT,
            Icon.Code.SUN_CLOUDY_BRIGHT_NIGHT ->
                R.string.WeatherCode_SunCloudyBright

            // SUNNY is the only code whose night form has a separate string from its day form.
            Icon.Code.SUNNY ->
                R.string.WeatherCode_Sunny

            Icon.Code.SUNNY_NIGHT ->
                R.string.WeatherCode_Sunny_Night
        }
    }
}
