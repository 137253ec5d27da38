package com.zendelix.showcase.community.userprofile

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.verbose.User

/** A profile section that is bound again as the user's contents synchronise. */
interface ProfileSyncable {
    fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?, syncStatus: SyncStatus)
}
