/*
 * Pairs a team's details with its assignees, which default to empty.
 */
package com.elsadex.connect.model

data class CareTeamInfo(
    val teamInfo: EducationTeamInfo,
    val assignees: List<AssigneeInfo> = listOf(),
)
