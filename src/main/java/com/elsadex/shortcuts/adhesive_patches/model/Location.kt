/*
 * Holds place details (city, region, postal code, coordinates and time zone with an offset), with
 * every field defaulting to empty or zero.
 */
package com.elsadex.shortcuts.adhesive_patches.model

data class Location(
    val city: String = "",
    val country: String = "",
    val county: String = "",
    val id: Int = 0,
    val lat: Float = 0f,
    val lng: Float = 0f,
    val state: String = "",
    val timezone: String = "",
    val tzOffset: Int = 0,
    val zipCode: String = ""
)
