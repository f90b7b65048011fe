package com.elsadex.cadence.model.content

/**
 * Wraps a single Article, held under the cmsContent property.
 */
data class ArticleResponse(
    val cmsContent: Article
)
