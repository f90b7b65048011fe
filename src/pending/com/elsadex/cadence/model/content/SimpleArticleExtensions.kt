/*
 * Builds an Article from a SimpleArticle with a null contentKey, leaving the omitted parameters at
 * their defaults.
 */
@file:JvmName("SimpleArticleKt")

package com.elsadex.cadence.model.content

fun SimpleArticle.toArticle(): Article {
    return Article(
        id = id,
        contentKey = null,
        title = title,
        category = category,
        description = description,
        imgUrl = imgUrl,
        contentType = contentType
    )
}
