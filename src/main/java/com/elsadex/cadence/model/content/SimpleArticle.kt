package com.elsadex.cadence.model.content

/**
 * An article's summary, without its content links or sources.
 */
data class SimpleArticle(
    val id: String = "",
    val title: String = "",
    val category: String = "",
    val description: String? = null,
    val imgUrl: String? = null,
    val contentType: Article.ContentType? = null
)
