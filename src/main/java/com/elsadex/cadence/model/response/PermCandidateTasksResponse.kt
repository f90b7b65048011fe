package com.elsadex.cadence.model.response

import com.elsadex.cadence.model.perm.tasks.UserTask

/**
 * Callers destructure it positionally (toDo, done, _, overallProgress), so the property order is
 * part of its contract. overallProgress is a percentage.
 */
data class PermCandidateTasksResponse(
    val toDo: List<UserTask> = emptyList(),
    val done: List<UserTask> = emptyList(),
    val patientProcedureDate: String? = null,
    val overallProgress: Double = 0.0
)
