package com.elsadex.cadence.model.tracking

/** The overview's closing row once the trial is over. */
object SummaryTrialEnd : TrackingSummary()
