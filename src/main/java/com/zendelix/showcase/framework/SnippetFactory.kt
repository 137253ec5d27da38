package com.zendelix.showcase.framework

import android.content.Context
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.CoordinateConversion
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import java.util.Locale
import java.util.UUID

/** Snippets for what the map shows that is no loaded content: search suggestions and tapped points. */
object SnippetFactory {

    @JvmStatic
    fun fromSuggestion(suggestion: CoordinateSuggestion): OoiSnippet = pointSnippet(suggestion.title, suggestion.point)

    @JvmStatic
    fun fromSuggestion(suggestion: LocationSuggestion): OoiSnippet = pointSnippet(suggestion.title, suggestion.point)

    /** The content's snippet as far as the suggestion tells it, under the content's id. */
    @JvmStatic
    fun fromSuggestion(suggestion: OoiSuggestion): OoiSnippet =
        OoiSnippet.builder().id(suggestion.id).title(suggestion.title).point(suggestion.point).build()

    /**
     * A snippet of a tapped point, under a new id. Its title is the point's [address], else its
     * first coordinate [conversions], else its latitude and longitude. [cached] tells that the
     * point lies on an offline map; the snippet is the same.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun fromPoint(
        context: Context,
        point: ApiLocation?,
        address: String?,
        cached: Boolean,
        conversions: List<CoordinateConversion>?,
    ): OoiSnippet {
        val title = address?.trim()
            ?: conversions?.firstOrNull()?.value
            ?: point?.let { String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude) }
        return pointSnippet(title, point)
    }

    private fun pointSnippet(title: String?, point: ApiLocation?): OoiSnippet =
        OoiSnippet.builder().id("point:" + UUID.randomUUID()).title(title).point(point).build()
}
