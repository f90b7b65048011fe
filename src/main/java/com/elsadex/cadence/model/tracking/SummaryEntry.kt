package com.elsadex.cadence.model.tracking

/** One trial day in the overview; a day still ahead has no entry. */
data class SummaryEntry(val day: Int, var entry: TrackingEntry?) : TrackingSummary()
