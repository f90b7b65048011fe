/*
 * Holds an optional username and password; both default to null, so an empty instance is valid.
 */
package com.elsadex.commonapp.model

data class UserCredentials(
    val username: String? = null,
    val password: String? = null
)
