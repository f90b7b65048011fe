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
)
