package com.zendelix.showcase.community.latesttour

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** My Page's latest-tour card: bound with the user's newest tour or track (or none), it reports taps. */
interface SnippetBinder {
    fun bind(oax: OAX, glideRequests: GlideRequests, dataFormatter: DataFormatter, detailed: OoiDetailed?)

    fun setListener(listener: SnippetListener)
}

/** Receives what the user taps on the latest-tour card, with the tour or track it concerns. */
interface SnippetListener {
    fun onAction(action: SnippetAction, detailed: OoiDetailed?)
}

/** What a tap on the latest-tour card asks for. */
enum class SnippetAction {
    NAVIGATE_TO_TOUR_PLANNER,
    NAVIGATE_TO_TRACK_RECORDER,
    OPEN_OOI,
    EDIT_TOUR,
    EDIT_TRACK,
    SHARE_OOI,
    START_NAVIGATION,
    USE_AS_TEMPLATE
}
