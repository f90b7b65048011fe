/*
 * Wraps one TrialStage value, which is the only field of this response.
 */
package com.elsadex.commonapp.network.model

import com.elsadex.common.model.TrialStage

data class StageResponse(
    val stage: TrialStage
)
