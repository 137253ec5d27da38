/*
 * Checks that the recently viewed list is built from the contents a signed-in user loads, newest
 * first, and that it needs a login.
 */
package com.zendelix.sdk.api.community

import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.community.CommunityResult
import org.junit.Assert.assertEquals
import org.junit.Test

class CommunityRecentlyApiTest : StubServerTest() {

    @Test
    fun listsTheContentsTheUserViewedLastFirst() {
        signIn()
        // Loading contents while signed in is what puts them on the user's recently viewed list.
        oax.contents().loadOois(listOf("1002"), null).sync()
        oax.contents().loadOois(listOf("2001"), null).sync()

        val recently = oax.communityX().recently()
        assertEquals(listOf("2001", "1002"), recently.findIds(UserRecentlyQuery(-1)).sync().data.ids)
        // A limit of 1 keeps only the newest, 2001.
        assertEquals(listOf("Rifugio Tuckett"), recently.findOoiSnippets(UserRecentlyQuery(1)).sync().map { it.title })
        // Index 1 is the older view, 1002.
        assertEquals("Four days from hut to hut.", recently.findOois(UserRecentlyQuery(-1)).sync()[1].description)
    }

    @Test
    fun needsASignedInUser() {
        assertEquals(CommunityResult.NOT_LOGGED_IN, oax.communityX().recently().findIds(UserRecentlyQuery(-1)).sync().error)
    }
}
