/*
 * Carries a task status update whose status, type and update date may each be null.
 */
package com.elsadex.campaign.t2p.model

internal data class TaskStatusUpdateBody(
        val status: TaskStatus? = null,
        val type: CampaignTask.Type? = null,
        val taskUpdatedDate: String? = null
) {

    internal enum class TaskStatus { Done }
}
