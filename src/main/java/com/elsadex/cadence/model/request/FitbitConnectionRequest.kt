package com.elsadex.cadence.model.request

/**
 * The authorization code from the Fitbit login, the redirect URI it was issued for and the
 * device's raw time zone offset in milliseconds.
 */
data class FitbitConnectionRequest(
    val code: String,
    val redirectUri: String,
    val timezoneOffset: Int
)
