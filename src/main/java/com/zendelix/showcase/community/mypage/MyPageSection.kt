package com.zendelix.showcase.community.mypage

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.verbose.User

/** A section of My Page: bound with the signed-in user, it reports taps to its listener. */
interface MyPageSection {
    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?)

    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?, syncStatus: SyncStatus)

    fun setListener(listener: MyPageActionListener?)
}
