package com.zendelix.sdk.api

import com.zendelix.sdk.api.contents.DisplayOption

object Constants {

    /** The most ids asked for in one id request. */
    const val ID_REQUEST_MAX_SIZE = 500

    /** The most contents loaded in one request, by how much of each is loaded. */
    @JvmStatic
    fun ooiRequestBlockSize(displayOption: DisplayOption): Int = when (displayOption) {
        DisplayOption.SNIPPET -> 50
    }
}
