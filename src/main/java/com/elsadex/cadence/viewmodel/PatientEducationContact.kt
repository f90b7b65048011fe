/*
 * Wraps education-team info as one entry type of the contact list.
 */
package com.elsadex.cadence.viewmodel

import com.elsadex.connect.model.EducationTeamInfo as PatientEducationTeamInfo

data class PatientEducationContact(val info: PatientEducationTeamInfo) : ContactListItem()
