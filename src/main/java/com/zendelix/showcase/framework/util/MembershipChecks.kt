package com.zendelix.showcase.framework.util

import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.User

/** Reads a user's name and membership. */
object MembershipChecks {

    /** The name the community shows: the profile's title. */
    @JvmStatic
    fun getDisplayName(user: User): String? = user.title?.takeIf { it.isNotBlank() }

    /** Pro Plus is the membership's level 2. */
    @JvmStatic
    fun isProPlus(membership: Membership): Boolean = membership.level >= 2
}
