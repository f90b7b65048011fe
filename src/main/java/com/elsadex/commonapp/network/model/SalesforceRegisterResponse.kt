/*
 * Holds four nullable strings; as a plain class rather than a data class, its equality is by
 * identity.
 */
package com.elsadex.commonapp.network.model

class SalesforceRegisterResponse(
    val id: String?,
    val type: String?,
    val extId: String?,
    val token: String?
)
