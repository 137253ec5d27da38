/*
 * Tests challenge check-ins. `ChallengeNotifier` turns reported locations into check-ins and
 * notifications. Its `checkInPois` returns the challenge only when a new goal point is collected.
 * `ChallengeTracker` reports which tracked points lie within reach of a location. Both are
 * singletons, so each test first clears them by reflection along with `RepositoryManager`.
 */
package com.zendelix.showcase.content.challenges

import android.app.NotificationManager
import android.content.Context
import android.location.Location
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.showcase.sync.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChallengeNotifierTest : StubServerTest() {

    /**
     * These coordinates are exactly those of goal point 2002 below.
     */
    private val castleThun = ApiLocation(46.276, 11.067)

    /** Each test has a new application: the singletons of an earlier one go. */
    @Before
    fun dropSingletons() {
        // Sets the private static `instance` fields to null, so `getInstance` builds new objects
        // for this test's application.
        RepositoryManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            it.set(ChallengeNotifier, null)
            it.set(ChallengeTracker, null)
        }
    }

    /**
     * A challenge with two goal points. Point 2004 is already collected, so collecting 2002
     * completes it.
     */
    private fun castlesChallenge(): Challenge = ObjectMappers.getSharedMapper().readValue("""{"id": "3003", "type": "challenge", "title": "Castles",
        "challengeParticipant": {"goal": {"collectingPois": [{"id": "2002", "point": {"latitude": 46.276, "longitude": 11.067}},
            {"id": "2004", "point": {"latitude": 46.303, "longitude": 11.044}}]}, "progress": {"collectedPoiIds": ["2004"]}}}""",
        Challenge::class.java)

    @Test
    fun checksInAtAPointOfTheSignedInUsersChallenge() {
        // The signed-in user's challenges come from the test server. The reported position yields
        // a check-in notification with the progress text.
        signIn()
        ChallengeNotifier.getInstance(context).onLocationsUpdated(listOf(Location("gps").apply { latitude = 46.187; longitude = 10.873 }))

        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        awaitMain("the check-in") { notifications.allNotifications.isNotEmpty() }
        assertEquals("1 of 2 points collected for Summer summits", shadowOf(notifications.allNotifications[0]).contentText)
    }

    @Test
    fun checksInOnceAtTheReachedPointsOfTheChallengesGoal() {
        val challenge = castlesChallenge()
        val notifier = ChallengeNotifier.getInstance(context)

        // An empty list of reached points checks in nothing and returns null.
        assertNull(notifier.checkInPois(emptyList(), listOf(challenge), castleThun).sync())
        // Reaching 2002 returns the same challenge instance and raises its progress from 1 of 2 to
        // 2 of 2.
        assertSame(challenge, notifier.checkInPois(listOf("2002"), listOf(challenge), castleThun).sync())
        assertTrue(ChallengesUtils(context).isCompleted(challenge))
        assertEquals("2 of 2", ChallengesUtils(context).getPoiChallengeProgress(challenge))
        // A second check-in at the same point is not counted again and returns null.
        assertNull(notifier.checkInPois(listOf("2002"), listOf(challenge), castleThun).sync())
    }

    @Test
    fun theTrackerReachesPointsWithinFiftyMetres() {
        val tracker = ChallengeTracker.getInstance(context)
        tracker.track(castlesChallenge().challengeParticipant.goal.collectingPois)

        // 0.0003 degrees of latitude is about 33 m, inside the expected 50 m radius. The 0.003
        // degrees on the next line is about 333 m, outside it.
        assertEquals(listOf("2002"), tracker.getCheckedInPoiIds(ApiLocation(46.2763, 11.067)))
        assertEquals(emptyList<String>(), tracker.getCheckedInPoiIds(ApiLocation(46.279, 11.067)))
        // After `stop` the tracker holds no points, so even the exact position of 2002 yields
        // nothing.
        tracker.stop()
        assertEquals(emptyList<String>(), tracker.getCheckedInPoiIds(castleThun))
    }
}
