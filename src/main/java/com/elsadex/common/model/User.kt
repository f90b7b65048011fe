package com.elsadex.common.model

/**
 * Every field defaults to null, so callers must handle any missing value.
 */
data class User(
    val id: String? = null,
    val createdTimeStamp: Long? = null,
    val updatedTimeStamp: Long? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val emailId: String? = null,
    val clientId: String? = null,
    val password: String? = null
) {
    /**
     * An account that signs in with a login and password only; the login is kept as clientId.
     */
    constructor(clientId: String?, password: String?) : this(
        id = null,
        clientId = clientId,
        password = password
    )
}
