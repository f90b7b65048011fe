package com.elsadex.cadence.model.perm.tasks

/**
 * Callers switch over both values without an else branch; a new value needs a branch in each.
 */
enum class TaskStatus { TODO, DONE }
