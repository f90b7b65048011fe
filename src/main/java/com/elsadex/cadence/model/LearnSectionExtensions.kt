/*
 * Converts between ArticleListItem and Article by copying the same ten fields. Going to a list
 * item adds the read flag, and converting back drops it.
 */
@file:JvmName("LearnSectionKt")

package com.elsadex.cadence.model

import com.elsadex.cadence.model.content.Article

fun ArticleListItem.toArticle(): Article {
    // Arguments are positional, so their order must match the constructor's parameter order.
    return Article(
        id,
        contentKey,
        title,
        category,
        description,
        imgUrl,
        videoUrl,
        webUrl,
        sources,
        contentType
    )
}

fun Article.toListItem(isRead: Boolean): ArticleListItem {
    return ArticleListItem(
        id,
        contentKey,
        title,
        category,
        description,
        imgUrl,
        videoUrl,
        webUrl,
        sources,
        contentType,
        isRead
    )
}
