/*
 * Maps a user task to its specific type by exact, case-sensitive title match; every other title
 * maps to UNKNOWN.
 */
package com.elsadex.cadence.model.perm.tasks

fun UserTask.getSpecificType(): SpecificType = when (title) {
    "Surgical Consultation" -> SpecificType.SURGICAL_CONSULTATION
    "Review Education" -> SpecificType.REVIEW_EDUCATION
    "Pre-procedure Guidelines" -> SpecificType.PRE_PROCEDURE_GUIDELINES
    "Insurance Approval" -> SpecificType.INSURANCE_APPROVAL
    else -> SpecificType.UNKNOWN
}
