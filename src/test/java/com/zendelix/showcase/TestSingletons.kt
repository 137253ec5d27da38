package com.zendelix.showcase

import com.zendelix.framework.util.SingletonHolder
import com.zendelix.location.AudioGuideStatus
import com.zendelix.showcase.buddybeacon.BuddyBeaconManager
import com.zendelix.showcase.content.audioguide.player.AudioGuideManager
import com.zendelix.showcase.content.audioguide.player.AudioGuidePlayer

/** Robolectric gives each test a new application: the singletons made for an earlier one are dropped. */
fun resetSingletons() {
    val holder = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
    listOf(AudioGuideManager, AudioGuidePlayer, BuddyBeaconManager).forEach { holder.set(it, null) }
    AudioGuideStatus::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
