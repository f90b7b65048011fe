/*
 * Holds a five-part shipping address whose parts may be null, formats it as one comma-separated
 * line, and turns it into a PatchOrder stamped with today's date.
 */
package com.elsadex.shortcuts.adhesive_patches.model

import datetime.toDateString

data class ShippingAddress(
    val address1: String? = "",
    val address2: String? = "",
    val city: String? = "",
    val state: String? = "",
    val zip: String? = ""
) {
    /**
     * Drops null and blank parts, then joins with joinToString's default ", ", so "1 Main St", "",
     * "Springfield", null, "12345" gives "1 Main St, Springfield, 12345".
     */
    val fullAddress: String
        get() = listOfNotNull(address1, address2, city, state, zip)
            .filter { it.isNotBlank() }
            .joinToString()

    fun toPatchOrder(isOneKit: Boolean): PatchOrder {
        return PatchOrder(
            address1 = address1,
            address2 = address2,
            city = city,
            state = state,
            zip = zip,
            kit = if(isOneKit) 1 else 2,
            createdDate = System.currentTimeMillis().toDateString("yyyy-MM-dd")
        )
    }
}
