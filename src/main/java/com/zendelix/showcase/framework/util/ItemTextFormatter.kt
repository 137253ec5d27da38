package com.zendelix.showcase.framework.util

import com.zendelix.sdk.objects.Address
import com.zendelix.sdk.objects.geojson.edit.Segment

/** Texts shown for items such as path segments and addresses. */
object ItemTextFormatter {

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
