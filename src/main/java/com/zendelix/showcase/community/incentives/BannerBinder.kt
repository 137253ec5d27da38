package com.zendelix.showcase.community.incentives

import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.incentives.ViewRangerBanner

/** My Page's incentive banner: bound with a banner (or none), it reports the URL of a tap. */
interface BannerBinder {
    fun bind(oax: OAX, glideRequests: GlideRequests, dataFormatter: DataFormatter, banner: ViewRangerBanner?)

    fun setListener(listener: ButtonListener)
}

/** Receives the URL of the tapped banner. */
interface ButtonListener {
    fun onUrlClicked(url: String)
}
