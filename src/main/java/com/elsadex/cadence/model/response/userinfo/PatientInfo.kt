package com.elsadex.cadence.model.response.userinfo

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Times are epoch milliseconds; each *TZ field is a zone id (e.g. "America/New_York"). 0 for both
 * trial dates means none is set. The tracking screens receive it in their arguments, so it is
 * Parcelable.
 */
@Parcelize
data class PatientInfo(
    val userId: String = "",
    val pid: String? = null,
    val firstName: String? = null,
    val trialStart: Long = 0,
    val trialEnd: Long = 0,
    val trialStartTZ: String = "",
    val trialEndTZ: String = "",
    val patientTZ: String? = null,
    val trialDayOne: Long = 0
) : Parcelable
