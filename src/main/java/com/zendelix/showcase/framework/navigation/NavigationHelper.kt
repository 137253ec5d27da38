package com.zendelix.showcase.framework.navigation

import androidx.fragment.app.FragmentManager
import com.zendelix.showcase.settings.FragmentNavigatorHost

object NavigationHelper {

    /**
     * Opens the page named by [destination] (a [FragmentNavigator.Page] name, in any case) through
     * the host's navigator; with [clearStack] the screens opened before are closed first.
     */
    @JvmStatic
    fun navigateTo(host: FragmentNavigatorHost, clearStack: Boolean, destination: String) {
        val page = FragmentNavigator.Page.valueOf(destination.uppercase())
        val activityFragments = host.requireActivity().supportFragmentManager
        if (clearStack) activityFragments.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        host.getFragmentNavigator().navigate(page.create(activityFragments))
    }
}
