package com.elsadex.cadence.model.perm.tasks

/**
 * What a task is about, told from its title by getSpecificType(); UNKNOWN for any other title.
 */
enum class SpecificType { SURGICAL_CONSULTATION, REVIEW_EDUCATION, PRE_PROCEDURE_GUIDELINES, INSURANCE_APPROVAL, UNKNOWN }
