package com.elsadex.cadence.model.tracking

import java.util.Date

/**
 * Every field has a default, so SummaryTherapyUpload() means nothing was uploaded yet.
 * uploadTimestamp is set only for a complete upload.
 */
data class SummaryTherapyUpload(
    val uploadStatus: TherapyUploadStatus = TherapyUploadStatus.NOT_UPLOADED,
    val uploadTimestamp: Date? = null
) : TrackingSummary()
