package com.zendelix.showcase.framework.util

import android.location.Address

/** The texts that describe an item, such as a place found for a location. */
object ItemTextFormatter {

    /**
     * The place's name as its title (with [includeTitle]) and its address lines, one a line; null
     * when there is nothing to show. An address has no time, so [includeTemporal] adds nothing.
     */
    @JvmStatic
    fun format(item: Address, includeTemporal: Boolean, includeTitle: Boolean): String? {
        val lines = (0..item.maxAddressLineIndex).mapNotNull { item.getAddressLine(it) }
        val title = item.featureName?.takeIf { includeTitle && lines.none { line -> line.contains(it) } }
        return (listOfNotNull(title) + lines).filter { it.isNotBlank() }.joinToString("\n").ifEmpty { null }
    }
}
