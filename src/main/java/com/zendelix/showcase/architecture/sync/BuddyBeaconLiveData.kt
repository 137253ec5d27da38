package com.zendelix.showcase.architecture.sync

import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.showcase.sync.BroadcastLiveData

/**
 * The latest message of a buddy's beacon that I follow; null when the buddy does not let me
 * follow it or sent nothing. Read anew on each login and logout.
 */
class BuddyBeaconLiveData(application: Application, private val beacon: String, private val buddy: String) :
    BroadcastLiveData<BuddyBeaconMessage?>(
        application,
        arrayOf(IntentFilter("com.zendelix.sdk.UserDidLogin"), IntentFilter("com.zendelix.sdk.UserDidLogout")),
    ) {

    private val api by lazy { BuddyBeaconApi(oax(), oax().configuration) }

    fun getBeaconId(): String = beacon

    fun getBuddyId(): String = buddy

    override fun load() {
        api.beacons().async { result ->
            value = result?.data?.firstOrNull { it.id == beacon && it.message?.buddy?.id == buddy }?.message
        }
    }
}
