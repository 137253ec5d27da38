package com.zendelix.showcase.navigation.widgets

import com.zendelix.format.DataFormatter
import com.zendelix.navigation.RouteCourse
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX

/** A view that shows values of the route being followed. */
interface RouteCourseUpdatable {
    fun updateCourse(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, routeCourse: RouteCourse)
}
