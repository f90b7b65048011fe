/*
 * Holds one travel card; only patientCarePhone is mutable, defaulting to empty so it can be
 * assigned after construction.
 */
package com.elsadex.shortcuts.referenceCard.model

data class TravelCard(
    val header: String,
    val img: String,
    val img2x: String,
    val img3x: String,
    val title: String,
    val body: String,
    var patientCarePhone: String = ""
)
