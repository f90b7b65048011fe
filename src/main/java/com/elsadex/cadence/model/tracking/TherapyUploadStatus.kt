/*
 * The state of the therapy upload, from none to complete.
 */
package com.elsadex.cadence.model.tracking

enum class TherapyUploadStatus { NOT_UPLOADED, INCOMPLETE, UPLOADED }
