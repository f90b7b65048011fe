package com.elsadex.cadence.model.tracking

/** The overview's trial range row, from the first to the last day of the trial (epoch millis). */
data class SummaryTrialProgress(val start: Long, val end: Long) : TrackingSummary()
