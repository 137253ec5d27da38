package com.zendelix.showcase.trackrecorder.widgets

import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX

/** A view that shows values of the recording's statistics. */
interface DataCollectorUpdatable {
    fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, dataCollectorBundle: DataCollectorBundle)
}
