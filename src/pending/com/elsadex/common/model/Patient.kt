/*
 * Holds a patient's identifiers, name and trial window, with extensions that check both trial
 * dates are set and pass each date with its zone id to e_2.r0.
 */
package com.elsadex.common.model

import d9.e_2

data class Patient(
    val id: String = "",
    val pid: String = "",
    val sfid: String = "",
    val userId: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val trialStartDate: Long = 0,
    val trialEndDate: Long = 0,
    val patientTZ: String? = null,
    val trialStartZoneId: String? = null,
    val trialEndZoneId: String? = null
)

/**
 * Zero is the unset default, so a patient with only one date set reports false.
 */
val Patient.hasTrialDates
    get() = trialStartDate > 0 && trialEndDate > 0

val Patient.localTrialStartDate
    get() = e_2.r0(trialStartDate, trialStartZoneId)

val Patient.localTrialEndDate
    get() = e_2.r0(trialEndDate, trialEndZoneId)
