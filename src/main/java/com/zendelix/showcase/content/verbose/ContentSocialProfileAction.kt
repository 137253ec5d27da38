package com.zendelix.showcase.content.verbose

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.Track

/** An action that a detail page's module asks its listener for. */
enum class ContentSocialProfileAction {
    CONVERT_TRACK_TO_ROUTE,
    REQUEST_CONVERT_TRACK_TO_ROUTE,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_XING;

    /** A route can be planned along a track that has at least two points. */
    fun isAvailableFor(context: Context, track: Track): Boolean = when (this) {
        CONVERT_TRACK_TO_ROUTE -> (track.geometry?.size ?: 0) >= 2
        else -> true
    }
}
