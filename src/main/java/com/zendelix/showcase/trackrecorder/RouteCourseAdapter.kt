package com.zendelix.showcase.trackrecorder

import androidx.lifecycle.LiveData
import com.zendelix.navigation.RouteCourse
import com.zendelix.navigation.RouteCourseManager

/** The course along the followed route as LiveData: listens to the manager while observed. */
class RouteCourseAdapter(private val routeCourseManager: RouteCourseManager) : LiveData<RouteCourse>(), RouteCourseManager.Listener {

    override fun onActive() = routeCourseManager.registerListener(this)

    override fun onInactive() = routeCourseManager.unregisterListener(this)

    override fun onRouteCourseUpdated(routeCourse: RouteCourse) = postValue(routeCourse)
}
