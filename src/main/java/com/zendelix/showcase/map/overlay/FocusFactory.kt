package com.zendelix.showcase.map.overlay

import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.CollectionUtils

/** Where the map goes to show a search suggestion or a snippet. */
object FocusFactory {

    /** A coordinate: its point. */
    @JvmStatic
    fun focusFor(suggestion: CoordinateSuggestion): ApiLocation = suggestion.point

    /** A place: its area, else the box of its point. */
    @JvmStatic
    fun focusFor(suggestion: Suggestion): BoundingBox = suggestion.bbox ?: boxOf(suggestion.point)

    /** A snippet: the box of its point. */
    @JvmStatic
    fun focusFor(snippet: OoiSnippet): BoundingBox = boxOf(snippet.point)

    private fun boxOf(point: ApiLocation?) = BoundingBox.builder().points(CollectionUtils.wrap(point)).build()
}
