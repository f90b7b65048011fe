/*
 * Pairs an optional patch order with an order period that defaults to zero.
 */
package com.elsadex.shortcuts.adhesive_patches.model

data class LastOrder(
    val order: PatchOrder? = null,
    val orderPeriod: Int = 0
)
