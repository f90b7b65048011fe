package com.elsadex.cadence.model.tracking

/** The overview's end-of-trial assessment row: the patient's text, if given, and its date. */
data class SummaryAssessment(val assessment: String?, val timestamp: Long) : TrackingSummary()
