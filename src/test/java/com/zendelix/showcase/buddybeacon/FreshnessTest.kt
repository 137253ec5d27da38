/*
 * Pins the four age bands of Freshness, the marker colour of each band, and how a chosen fresh
 * limit shifts the bands.
 */
package com.zendelix.showcase.buddybeacon

import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test

class FreshnessTest {

    @Test
    fun aPositionsAgeGivesItsBandAndMarkerColour() {
        // Each edge is inclusive: 90 is still fresh, 300 still recent and 86400 still stale, while
        // a negative age falls in the old band.
        assertEquals(listOf(Freshness.FRESH, Freshness.FRESH, Freshness.RECENT, Freshness.RECENT, Freshness.STALE, Freshness.STALE, Freshness.OLD, Freshness.OLD),
                listOf(0L, 90L, 91L, 300L, 301L, 86400L, 86401L, -1L).map { Freshness.fromAge(it) })
        assertEquals(listOf(R.color.oa_map_position_color, R.color.oa_orange, R.color.oa_red_delete, R.color.oa_gray_9f),
                Freshness.values().map { it.colorRes })
    }

    @Test
    fun aChosenFreshLimitMovesTheBands() {
        // A limit of 60 ends the fresh band at 60 and the recent band at 360, but the old band
        // still begins past 86400.
        assertEquals(listOf(Freshness.FRESH, Freshness.RECENT, Freshness.RECENT, Freshness.STALE, Freshness.OLD),
                listOf(60L, 61L, 360L, 361L, 86401L).map { Freshness.Companion.fromAgeSince(it, 60L) })
    }
}
