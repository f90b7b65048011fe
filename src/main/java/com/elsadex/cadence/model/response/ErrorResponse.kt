package com.elsadex.cadence.model.response

/**
 * The body the backend sends with an error status.
 */
data class ErrorResponse(
    val error: String?,
    val description: String?
)
