package com.zendelix.location

import android.content.Context

/**
 * The coarser location feed for the audio guide, the buddy beacon and a paused recording: a fix
 * every 10 s or 10 m at most.
 */
class AudioGuideStatus private constructor(context: Context) : LocationSource(context, 10_000, 10f) {

    companion object {
        private var instance: AudioGuideStatus? = null

        @JvmStatic
        fun getInstance(context: Context): AudioGuideStatus =
                instance?.takeIf { it.isOf(context) } ?: AudioGuideStatus(context).also { instance = it }
    }
}
