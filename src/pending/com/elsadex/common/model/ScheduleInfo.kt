/*
 * Describes a repeating schedule: start delay, interval defaulting to 86,400,000 ms (one day),
 * repeat count and tag.
 */
package com.elsadex.common.model

data class ScheduleInfo(
    val initialDelayInMillis: Long = 0,
    val intervalMillis: Long = 24 * 60 * 60 * 1000, // 24 Hr
    val repeatTimes: Int = 0,
    val tag: String = ""
)
