/*
 * Groups five boolean flags, each defaulting to false, so constructing with no arguments gives
 * every flag false.
 */
package com.elsadex.shortcuts.referenceCard.model

data class PatientSettings(
    val featureRc4Enabled: Boolean = false,
    val featureWearableEnabled: Boolean = false,
    val permLoggingFreeTextEnabled: Boolean = false,
    val isPermFeatureEnabled: Boolean = false,
    val isPermUser: Boolean = false,
)
