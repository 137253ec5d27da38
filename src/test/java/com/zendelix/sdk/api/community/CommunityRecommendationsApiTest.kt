/*
 * Checks recommendations for a signed-in user after viewing contents: ids, limited snippets and
 * full objects.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Test

class CommunityRecommendationsApiTest : StubServerTest() {

    @Test
    fun recommendsUnseenContentsOfTheViewedCategories() {
        signIn()
        // These views choose the categories that are recommended from.
        oax.contents().loadOois(listOf("1002", "2001"), null).sync()

        val recommendations = oax.communityX().recommendations()
        assertEquals(listOf("1001", "2003", "2005"), recommendations.findIds(UserRecommendationsQuery(-1)).sync().data.ids)
        // A limit of 2 keeps the first two of the three recommendations.
        assertEquals(listOf("Lago di Tovel loop", "Rifugio Pedrotti"),
            recommendations.findOoiSnippets(UserRecommendationsQuery(2)).sync().map { it.title })
        // -1 returns all three.
        assertEquals(3, recommendations.findOois(UserRecommendationsQuery(-1)).sync().size)
    }
}
