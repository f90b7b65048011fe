/*
 * Holds a patient's name, email, phone and zip code, each defaulting to empty text.
 */
package com.elsadex.common.model

data class ColdPatientInfo(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val zipCode: String = ""
)
