package com.elsadex.cadence.model.perm.tasks

/**
 * The fields of a task update. Dates are ISO-8601 strings; a null field is left out of the request.
 */
data class TaskUpdateBody(
    val status: TaskStatus? = null,
    val dueDate: String? = null,
    val lastSynced: String,
    val pinned: Boolean? = null,
    val candidateTaskType: TaskType,
    val contactInfo: String? = null
)
