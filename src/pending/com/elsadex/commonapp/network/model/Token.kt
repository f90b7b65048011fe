package com.elsadex.commonapp.network.model

import rb.JsonName

/**
 * @property [accessToken] The access token.
 * @property [expiresIn] The expiration time of the access token.
 * @property [refreshToken] The refresh token.
 * @property [scope] The scope of the token.
 * @property [type] The type of the token.
 */
data class Token(
    @JsonName("access_token") val accessToken: String = "",
    @JsonName("token_type") val type: String? = null,
    @JsonName("refresh_token") val refreshToken: String? = null,
    @JsonName("expires_in") val expiresIn: Int? = null,
    @JsonName("scope") val scope: String? = null
)
