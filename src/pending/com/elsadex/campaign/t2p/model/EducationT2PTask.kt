/*
 * Models an education T2P task as a single Article, under the sealed T2PTask base.
 */
package com.elsadex.campaign.t2p.model

import com.elsadex.learn.data.Article

internal data class EducationT2PTask(
        val article: Article
) : T2PTask()
