package com.elsadex.cadence.model

/**
 * One reminder before a procedure: when it fires (epoch millis), the procedure date it belongs
 * to, and how many days before the procedure it comes.
 */
data class ReminderSchedule(
    val time: Long,
    val procedureDate: String,
    val dateDifference: Int
)
