package com.zendelix.showcase.community.userprofile

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.User

/** What a tap in the user profile asks for. */
enum class ProfileAction {
    OPEN_SOURCE,
    OPEN_COMPLETED_CHALLENGES,
    OPEN_GALLERY,
    OPEN_HOMEBASE_REGION,
    OPEN_HOMEPAGE,
    OPEN_SOCIAL_PROFILE_YOUTUBE,
    OPEN_SOCIAL_PROFILE_FACEBOOK,
    OPEN_SOCIAL_PROFILE_INSTAGRAM,
    OPEN_SOCIAL_PROFILE_TWITTER,
    OPEN_SOCIAL_PROFILE_GOOGLE,
    OPEN_SOCIAL_PROFILE_LINKED_IN,
    OPEN_SOCIAL_PROFILE_XING;

    /** The source can be opened when it has a website; the other actions need a user. */
    fun isAvailable(context: Context, user: User?): Boolean = when (this) {
        OPEN_SOURCE -> !user?.meta?.source?.url.isNullOrBlank()
        else -> user != null
    }
}
