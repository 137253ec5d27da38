package com.zendelix.showcase.framework.util

import com.zendelix.sdk.objects.Address
import com.zendelix.sdk.objects.geojson.edit.Segment

/** The texts that describe an item: a place found for a location, a path segment, an address. */
object ItemTextFormatter {

    /**
     * The place's name as its title (with [includeTitle]) and its address lines, one a line; null
     * when there is nothing to show. An address has no time, so [includeTemporal] adds nothing.
     */
    @JvmStatic
    fun format(item: android.location.Address, includeTemporal: Boolean, includeTitle: Boolean): String? {
        val lines = (0..item.maxAddressLineIndex).mapNotNull { item.getAddressLine(it) }
        val title = item.featureName?.takeIf { includeTitle && lines.none { line -> line.contains(it) } }
        return (listOfNotNull(title) + lines).filter { it.isNotBlank() }.joinToString("\n").ifEmpty { null }
    }

    /** True when the segment's title was given by the user, not made from its address. */
    @JvmStatic
    fun hasCustomTitle(segment: Segment): Boolean {
        val title = segment.meta?.title
        if (title.isNullOrBlank()) {
            return false
        }
        val address = segment.meta?.address ?: return true
        return title != formatAddress(address)
    }

    /** "Street, postal code town", leaving out the parts that are missing. */
    @JvmStatic
    fun formatAddress(address: Address): String {
        val place = listOfNotNull(address.postalCode, address.town).filter { it.isNotBlank() }.joinToString(" ")
        return listOfNotNull(address.street, place).filter { it.isNotBlank() }.joinToString(", ")
    }
}
