/*
 * Starts the buddy beacon foreground service when invoked with true, but only if the beacon is
 * enabled, not already active and switched on in resources; false does nothing. As a (Boolean) ->
 * Unit it can be handed over as a callback, which TrackRecorderService.startBuddyBeacon does.
 */
package com.zendelix.showcase.trackrecorder

import android.content.Intent

import androidx.core.content.ContextCompat

import com.zendelix.navigation.R
import com.zendelix.showcase.AppLog
import com.zendelix.showcase.buddybeacon.BuddyBeaconService
import com.zendelix.showcase.buddybeacon.BuddyBeaconState

internal class BeaconStateListener(
    private val beaconState: BuddyBeaconState,
    private val service: TrackRecorderService
) : (Boolean) -> Unit {

    override fun invoke(active: Boolean) {
        onTrackingActiveChanged(active)
    }

    fun onTrackingActiveChanged(active: Boolean) {
        // start beacon service
        if (active) {
            // All three checks must pass; checking isBeaconActive keeps a second start action from
            // going to a running beacon.
            if (beaconState.isEnabled() && !beaconState.isBeaconActive()
                && service.resources.getBoolean(R.bool.buddy_beacon__enabled)
            ) {
                AppLog.log("service started along with track recording")
                val buddyServiceIntent = Intent(service, BuddyBeaconService::class.java)
                buddyServiceIntent.action = "action_beacon_start"
                ContextCompat.startForegroundService(service, buddyServiceIntent)
            }
        }
    }
}
