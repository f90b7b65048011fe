/*
 * Holds one device's model, serial number, implant date, physician contact and a flag for showing
 * its MRI card.
 */
package com.elsadex.shortcuts.referenceCard.model

data class IpgDevice(
    val displayMriCard: Boolean,
    val implantDate: String,
    val modelDisplayName: String,
    val modelNumber: String,
    val physicianName: String,
    val physicianPhone: String,
    val serialNumber: String
)
