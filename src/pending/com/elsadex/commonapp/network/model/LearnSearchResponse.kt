/*
 * Holds a list of Article items, which may be empty.
 */
package com.elsadex.commonapp.network.model

import com.elsadex.learn.data.Article

data class LearnSearchResponse(
    val items: List<Article>
)
