/*
 * Checks community challenges against the stub server: listing them, paging a leaderboard by rank,
 * a preview that adds the signed-in user's own row, and null results for unknown ids.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class CommunityChallengesApiTest : StubServerTest() {

    @Test
    fun loadsAllChallenges() {
        val challenges = oax.communityX().challenges()

        assertEquals(listOf("3001", "3002"), challenges.loadAllChallengeIds().sync().ids)
        assertEquals(listOf("Summer summits", "500 km by bike"), challenges.loadAllChallengeSnippets().sync().map { it.title })
        assertEquals("Climb the most metres.", challenges.loadAllChallenges().sync()[0].description)
    }

    @Test
    fun pagesThroughALeaderboardByRank() {
        val query = ChallengeLeaderboardQuery.builder().challengeId("3001").build()
        // Pages of two leaderboard entries, in rank order.
        val pager = oax.communityX().challenges().leaderboard(query).pager(2)

        assertEquals(listOf("carla", "elena"), pager.nextPage().sync().map { it.name })
        assertEquals(listOf("franco", "anna"), pager.nextPage().sync().map { it.name })
        // The fifth entry comes alone on the last page.
        assertEquals(listOf(5), pager.nextPage().sync().map { it.rank })
        assertFalse(pager.hasNextPage())
    }

    @Test
    fun thePreviewShowsTheSignedInUsersPosition() {
        // Anonymous: only the top three, by points.
        assertEquals(listOf(300, 210, 150), oax.communityX().challenges().leaderboardPreview("3001").sync().map { it.points })

        // Once signed in as anna, she is added to the preview with her rank 4.
        signIn()
        val preview = oax.communityX().challenges().leaderboardPreview("3001").sync()
        assertEquals(listOf("carla", "elena", "franco", "anna"), preview.map { it.name })
        assertEquals(4, preview[3].rank)
    }

    @Test
    fun anUnknownChallengeGivesNoLeaderboard() {
        // the server answers 404
        assertNull(oax.communityX().challenges().leaderboardPreview("9999").sync())
        // not a challenge id: no request at all
        val before = server.requests().size
        assertNull(oax.communityX().challenges().leaderboardPreview("summer").sync())
        assertEquals(before, server.requests().size)
    }
}
