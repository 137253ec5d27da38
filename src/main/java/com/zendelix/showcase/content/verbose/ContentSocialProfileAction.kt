package com.zendelix.showcase.content.verbose

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.Track

/** An action that a detail page's module asks its listener for. */
enum class ContentSocialProfileAction {
    CONVERT_TRACK_TO_ROUTE,
    REQUEST_CONVERT_TRACK_TO_ROUTE;

    /** A route can be planned along a track that has at least two points. */
    fun isAvailableFor(context: Context, track: Track): Boolean = when (this) {
        CONVERT_TRACK_TO_ROUTE -> (track.geometry?.size ?: 0) >= 2
        else -> true
    }
}
