/*
 * Wraps a single Article, carried in the field named cmsContent.
 */
package com.elsadex.commonapp.network.model

import com.elsadex.learn.data.Article

data class ArticleResponse(
    val cmsContent: Article
)
