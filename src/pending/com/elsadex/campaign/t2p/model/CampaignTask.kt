/*
 * Describes a campaign task by id and type, with an article list that defaults to empty.
 */
package com.elsadex.campaign.t2p.model

import com.elsadex.learn.data.Article

internal data class CampaignTask(
        val id: String,
        val type: Type,
        val contents: List<Article> = emptyList()
) {

    internal enum class Type { Education }
}
