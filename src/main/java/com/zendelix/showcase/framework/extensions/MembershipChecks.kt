package com.zendelix.showcase.framework.extensions

import com.zendelix.sdk.objects.ooi.Membership
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User

/** What a user's membership allows, and the name the community shows. */
object MembershipChecks {

    /** The name the community shows: the profile's title. */
    @JvmStatic
    fun getDisplayName(user: User): String? = user.title?.takeIf { it.isNotBlank() }

    /** Pro or Pro Plus. */
    @JvmStatic
    fun isProMember(membership: Membership): Boolean = membership.isProUser

    @JvmStatic
    fun isProPlus(membership: Membership): Boolean =
        membership.isProUser && (membership.level ?: 0) >= Membership.LEVEL_PRO_PLUS

    /** The cover image of the user's profile. */
    @JvmStatic
    fun primaryImage(user: User): Image? = user.primaryImage

    /** The user's avatar. */
    @JvmStatic
    fun profileImage(user: User): Image? = user.profileImage
}
