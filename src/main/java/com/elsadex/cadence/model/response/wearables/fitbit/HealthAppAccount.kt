package com.elsadex.cadence.model.response.wearables.fitbit

import com.elsadex.cadence.model.response.wearables.HealthApp
import com.elsadex.cadence.util.DateFormatter

/**
 * A wearable account linked on the server. expiresAt is epoch milliseconds; null means the account
 * has no usable token.
 */
data class HealthAppAccount(
    val id: String = "",
    val type: HealthApp? = null,
    val expiresAt: Long? = null
) {
    /**
     * Read from expiresAt at each access, so a copy with expiresAt = null counts as expired.
     */
    val isTokenExpired: Boolean
        get() = expiresAt?.let { it <= DateFormatter.getNowMillis() } ?: true
}
