/*
 * Carries the procedure date of an implant as an unparsed string.
 */
package com.elsadex.reminder.data

data class LatestImplantDate(
    val actualProcedureDate: String
)
