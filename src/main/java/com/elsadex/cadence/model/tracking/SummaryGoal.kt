package com.elsadex.cadence.model.tracking

/** The overview's goal row: the goal text, if set, and when; the goal is editable until the trial is over. */
data class SummaryGoal(val goal: String?, val timestamp: Long, val isEditable: Boolean) : TrackingSummary()
