package com.elsadex.connect.model

/**
 * Every field has a default, so an empty instance can be built; only attendingSalesrep can change
 * after construction.
 */
data class AssigneeInfo(
    val id: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val repDesignation: String = "",
    val email: String = "",
    val phone: String = "",
    var attendingSalesrep: Boolean = false,
)
