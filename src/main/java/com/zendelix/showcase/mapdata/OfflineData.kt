package com.zendelix.showcase.mapdata

import android.content.Context
import com.zendelix.sdk.OAX

/** Readies the data kept for offline use for the device's language. */
object OfflineData {

    /** Forgets the server's answers stored in the former language, so that they load anew. */
    @JvmStatic
    fun prepare(context: Context) {
        OAX(context).clearCache()
    }
}
