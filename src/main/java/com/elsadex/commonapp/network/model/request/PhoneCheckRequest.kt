/*
 * Carries a phone number together with the code submitted to check it.
 */
package com.elsadex.commonapp.network.model.request

data class PhoneCheckRequest(
    val phone: String,
    val code: String
)
