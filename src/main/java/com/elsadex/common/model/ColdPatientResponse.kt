/*
 * Wraps a single ColdPatientInfo, which may be null when no details are present.
 */
package com.elsadex.common.model

data class ColdPatientResponse(
    val coldPatientInfo: ColdPatientInfo?,
)
