/*
 * Holds one non-null string field, webUrl, as its only content.
 */
package com.elsadex.commonapp.network.model

data class PrivacyPolicyResponse(
    val webUrl: String
)
