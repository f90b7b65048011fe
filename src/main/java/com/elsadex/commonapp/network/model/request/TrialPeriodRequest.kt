package com.elsadex.commonapp.network.model.request

import java.util.TimeZone

/**
 * zoneId is taken from the device's default time zone when the instance is created, unless the
 * caller passes one (null leaves it out of the request).
 */
data class TrialPeriodRequest(
    val trialStartTimestamp: Long? = null,
    val trialEndTimestamp: Long? = null,
    val notifySalesreps: Boolean = false,
    val zoneId: String? = TimeZone.getDefault().id
)
