/*
 * Carries only the phone number, sent as a registration request body.
 */
package com.elsadex.commonapp.network.model.request

data class PhoneRegisterRequest(
    val phone: String
)
