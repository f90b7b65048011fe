package com.elsadex.cadence.model.content

/**
 * Search results, which may be empty.
 */
data class ContentList(
    val items: List<Article> = emptyList()
)
