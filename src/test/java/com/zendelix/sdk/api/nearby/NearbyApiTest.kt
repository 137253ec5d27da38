/*
 * Asks the stub server for contents near one point of interest, filtered by category names. It
 * checks the snippet variant, the full-object variant and the queries that produce nothing.
 */
package com.zendelix.sdk.api.nearby

import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.contents.NearbyQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NearbyApiTest : StubServerTest() {

    @Test
    fun recommendsTheContentsOfTheCategoriesNearestFirst() {
        val nearby = oax.nearby()

        assertEquals(listOf("Rifugio Pedrotti", "Rifugio Graffer"),
            nearby.recommendsOoiSnippets(NearbyQuery("2001", listOf("hut"), -1), null).sync().map { it.title })
        // With 3 as the last argument of the query, three ids come back, drawn from both
        // categories.
        assertEquals(listOf("1002", "2003", "2005"),
            nearby.recommendsOoi(NearbyQuery("2001", listOf("hiking", "hut"), 3), null).sync().map { it.id })
        // The categories are joined with commas into the last path segment. The last request with
        // nearby in its path is taken because it need not be the last request of all.
        assertEquals("/api/v2/project/showcase/poi/2001/nearby/hiking,hut", server.requests().last { "nearby" in it.path }.path)
    }

    @Test
    fun onlyAPointOfInterestHasNearbyContents() {
        // A query without an id gets no call at all: recommendsOi itself returns null, before any
        // sync.
        assertNull(oax.nearby().recommendsOoi(NearbyQuery(null, listOf("hut"), -1), null))
        // The cast reaches findIds on NearbyApi. For this id the call runs but yields null.
        assertNull((oax.nearby() as NearbyApi).findIds(NearbyQuery("castle-thun", listOf("hut"), -1), null).sync())
    }
}
