/*
 * Tests the button that offers a recorded track for conversion to a route. bound creates the view,
 * records every action its listener receives, parses a Track with the given author and geometry,
 * and binds it. The view is visible only when the prepared user wrote the track and the track has
 * two points, not one. Clicking the button reports REQUEST_CONVERT_TRACK_TO_ROUTE.
 */
package com.zendelix.showcase.content.verbose.views

import android.view.View
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.content.verbose.ContentSocialProfileAction
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OoiConvertTrackToRouteViewTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val oax = OAX(activity.application)
    /**
     * Collects the listener's actions in the order they arrive, so a test can check that one click
     * gives exactly one action.
     */
    private val actions = mutableListOf<ContentSocialProfileAction>()

    private fun bound(author: String, geometry: String): OoiConvertTrackToRouteView {
        val view = OoiConvertTrackToRouteView(activity, Robolectric.buildAttributeSet().build())
        view.setListener(object : ContentSocialProfileListener {
            override fun onProfileAction(action: ContentSocialProfileAction) {
                actions += action
            }
        })
        val track = ObjectMapper().readValue(
            """{"id": "r1", "type": "track", "meta": {"author": {"username": "$author"}}, "geometry": $geometry}""", Track::class.java)
        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity), track)
        return view
    }

    @Test
    fun offersTheUsersTrackAsRoute() {
        // The user is prepared before bound is called, since the view compares the track's author
        // when it is bound.
        oax.communityX().user().prepareLogin("anna")
        val view = bound("anna", "[[11.1, 46.1, 1200.0], [11.2, 46.2, 1300.0]]")

        assertEquals(View.VISIBLE, view.visibility)
        view.findViewById<View>(R.id.ooi_detailed_create_route_btn).performClick()
        assertEquals(listOf(ContentSocialProfileAction.REQUEST_CONVERT_TRACK_TO_ROUTE), actions)
    }

    @Test
    fun hidesTheButtonForAnotherUsersTrackOrOneWithoutPoints() {
        oax.communityX().user().prepareLogin("anna")
        // Same points but another author: the view hides.
        assertEquals(View.GONE, bound("ben", "[[11.1, 46.1, 1200.0], [11.2, 46.2, 1300.0]]").visibility)
        // Right author but a single point: the view hides too.
        assertEquals(View.GONE, bound("anna", "[[11.1, 46.1, 1200.0]]").visibility)
    }
}
