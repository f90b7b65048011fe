package com.elsadex.cadence.model.response

/**
 * One reminder before a procedure: how many days from the procedure date, and when on that day
 * (milliseconds from midnight).
 */
data class ReminderScheduleResponse(
    val dateDifference: Int = 0,
    val milliSecondsfrommidnight: Long = 0
)
