package com.elsadex.commonapp.network.model

import com.google.gson.annotations.SerializedName

/**
 * @property [accessToken] The access token.
 * @property [expiresIn] The expiration time of the access token.
 * @property [refreshToken] The refresh token.
 * @property [scope] The scope of the token.
 * @property [type] The type of the token.
 */
data class Token(
    @SerializedName("access_token") val accessToken: String = "",
    @SerializedName("token_type") val type: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("scope") val scope: String? = null
)
