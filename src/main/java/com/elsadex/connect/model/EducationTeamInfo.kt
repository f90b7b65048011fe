/*
 * Plain holder for a team's title, subtitle, email and phone.
 */
package com.elsadex.connect.model

data class EducationTeamInfo(
    val title: String = "",
    val subtitle: String = "",
    val email: String = "",
    val phone: String = "",
)
