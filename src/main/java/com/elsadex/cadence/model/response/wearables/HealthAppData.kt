package com.elsadex.cadence.model.response.wearables

/**
 * One day of health data from a wearable. Durations and times are milliseconds; logTimeOffset is
 * the zone offset of logTime.
 */
data class HealthAppData(
    val activeTime: Long,
    val calories: Int,
    val distance: Int,
    val flights: Int,
    val logTime: Long,
    val type: HealthApp,
    val logTimeOffset: Long,
    val sleepDuration: Long,
    val sleepQuality: List<Any>,
    val heartRate: Int,
    val steps: Int
)
