package com.zendelix.showcase.buddybeacon

import android.app.Application
import com.zendelix.sdk.OAX

/** Whether the buddy beacon can be used: it sends the position of the signed-in user. */
object BuddyBeaconController {

    /** Tells [callback], on the main thread, whether a user is signed in. */
    @JvmStatic
    fun checkAvailability(application: Application, callback: (Boolean) -> Unit) {
        OAX(application).communityX().user().canAutoLogin().async { available: Boolean? -> callback(available == true) }
    }
}
