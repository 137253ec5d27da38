package com.zendelix.showcase.community.userprofile

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User

/** A section of the user profile: bound with the user, it reports taps to its listener. */
interface ProfileSection {
    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?)

    fun setListener(listener: ProfileActionListener?)
}
