package com.zendelix.showcase.framework.extensions

import com.zendelix.sdk.objects.ooi.Membership

/** What a user's membership allows. */
object MembershipChecks {

    /** Pro or Pro Plus. */
    @JvmStatic
    fun isProMember(membership: Membership): Boolean = membership.isProUser

    @JvmStatic
    fun isProPlus(membership: Membership): Boolean =
        membership.isProUser && (membership.level ?: 0) >= Membership.LEVEL_PRO_PLUS
}
