package com.elsadex.cadence.model.order.patches

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Every field defaults to "", so ShippingAddress() is an empty address that copy can fill in.
 */
@Parcelize
data class ShippingAddress(
    val address1: String = "",
    val city: String = "",
    val state: String = "",
    val zip: String = ""
) : Parcelable
