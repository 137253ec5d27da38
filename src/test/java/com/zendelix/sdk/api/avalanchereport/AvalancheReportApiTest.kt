/*
 * Checks, against the stub server, that avalanche reports are loaded as ids, as full reports and
 * as paged snippets, filtered by region.
 */
package com.zendelix.sdk.api.avalanchereport

import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AvalancheReportApiTest : StubServerTest() {

    @Test
    fun loadsTheReportsOfTheRegionsPageByPage() {
        val query = AvalancheReportQuery(listOf("TN-1"), -1)

        // Region TN-1 holds reports 4001 and 4003 in the stub data.
        assertEquals(listOf("4001", "4003"), oax.avalancheReport().loadAvalancheReportIds(query).sync().ids)
        assertEquals(listOf("Brenta: danger level 2", "Adamello: danger level 1"),
            oax.avalancheReport().loadAvalancheReports(query).sync().map { it.title })

        // With no regions all three reports come back, in pages of 2 and 1.
        val pager = oax.avalancheReport().loadAvalancheReportSnippets(AvalancheReportQuery(null, -1)).pager(2)
        assertEquals(listOf("4001", "4002"), pager.nextPage().sync().map { it.id })
        assertEquals(listOf("4003"), pager.nextPage().sync().map { it.id })
        assertFalse(pager.hasNextPage())
    }
}
