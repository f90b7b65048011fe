/*
 * Unwraps an ArticleResponse into the Article held in its cmsContent.
 */
@file:JvmName("ArticleResponseKt")

package com.elsadex.cadence.model.content

fun ArticleResponse.toArticle(): Article {
    return cmsContent
}
