/*
 * The kind of a UserTask, also sent in every TaskUpdateBody as candidateTaskType.
 */
package com.elsadex.cadence.model.perm.tasks

enum class TaskType { YES_NO, DATE, EDUCATION }
