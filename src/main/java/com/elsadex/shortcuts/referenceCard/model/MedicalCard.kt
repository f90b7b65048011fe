/*
 * Groups a patient's devices and care contact details, with a default for every field so a card
 * can be built with no arguments.
 */
package com.elsadex.shortcuts.referenceCard.model

data class MedicalCard(
    val ipgDevices: List<IpgDevice> = emptyList(),
    val patientCareContactEmail: String = "",
    val patientCareContactPhone: String = "",
    val patientName: String = "",
    val pid: String = "",
    val updatedAt: Long = -1
)
