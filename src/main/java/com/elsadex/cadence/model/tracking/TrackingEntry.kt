package com.elsadex.cadence.model.tracking

/**
 * One day of the trial diary: the levels the patient logged, the notes, and whether the day still
 * takes input.
 */
data class TrackingEntry(
    var timestamp: Long = 0,
    var painLevel: UserActivity.Level? = null,
    var activityLevel: UserActivity.Level? = null,
    var sleepLevel: UserActivity.SleepQuality? = null,
    var note: String? = null,
    var morningNote: String? = null,
    var isInput: Boolean = false,
    var requestCallback: Boolean = false
)
