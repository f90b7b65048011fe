package com.elsadex.cadence.model.tracking

/**
 * Sealed base for tracking summaries, so when-expressions over its subclasses can be exhaustive.
 */
sealed class TrackingSummary
