/*
 * Holds an optional message and a user id, with a type string that defaults to "TaskContactMe".
 */
package com.elsadex.shortcuts.callback.model

data class TaskContactMe(
    val message: String?,
    val userId: String,
    val type: String = "TaskContactMe"
)
