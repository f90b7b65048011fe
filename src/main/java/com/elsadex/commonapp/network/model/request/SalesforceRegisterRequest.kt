/*
 * Carries only the login string, sent as a registration request body.
 */
package com.elsadex.commonapp.network.model.request

data class SalesforceRegisterRequest(
    val login: String
)
