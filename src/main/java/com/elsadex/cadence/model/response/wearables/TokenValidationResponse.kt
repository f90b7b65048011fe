package com.elsadex.cadence.model.response.wearables

/**
 * False when the server can no longer refresh the account's token.
 */
data class TokenValidationResponse(
    val refreshTokenValid: Boolean = false
)
