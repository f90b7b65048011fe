/*
 * Records a patch order with nullable address fields, a kit number and creation values;
 * toShippingAddress copies just the five address fields.
 */
package com.elsadex.shortcuts.adhesive_patches.model

data class PatchOrder(
    val address1: String? = "",
    val address2: String? = "",
    val city: String? = "",
    val state: String? = "",
    val zip: String? = "",
    val kit: Int = 0,
    val createdDate: String = "",
    val created: Long = 0,
) {
    /**
     * Kit and creation values are not carried over.
     */
    fun toShippingAddress(): ShippingAddress {
        return ShippingAddress(
            address1 = address1,
            address2 = address2,
            city = city,
            state = state,
            zip = zip
        )
    }
}
