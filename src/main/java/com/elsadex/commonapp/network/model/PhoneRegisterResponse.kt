/*
 * Holds one status: OK, or the reason a phone registration was refused.
 */
package com.elsadex.commonapp.network.model

data class PhoneRegisterResponse(
    val status: Status
) {
    enum class Status {
        OK,
        MultiplePhones,
        MaxRequestsReached
    }
}
