/*
 * A Task variant that carries the CheckInType it stands for.
 */
package com.elsadex.commonapp.model

import com.elsadex.track.model.CheckInType

data class CheckInTask(
    val checkInType: CheckInType
): Task()
