/*
 * Holds the outcome of checking a phone code as one status value, either Valid or the reason the
 * check failed.
 */
package com.elsadex.commonapp.network.model

data class PhoneCheckResponse(
    val status: Status
) {
    enum class Status {
        Valid,
        CodeInvalid,
        CodeExpired,
        MaxAttemptsReached,
        MultipleUsers,
        MultiplePatients
    }
}
