/*
 * Describes one Learn article. Every field has a default, so an article can be built with no
 * arguments, and isRead starts false.
 */
package com.elsadex.learn.data

import androidx.annotation.Keep

@Keep
data class Article(
    val id: String = "",
    val contentKey: String? = null,
    val title: String = "",
    val category: String = "",
    val description: String? = null,
    val imgUrl: String? = null,
    val videoUrl: String? = null,
    val webUrl: String? = null,
    val sources: List<Source>? = null,
    val contentType: String? = null,
    val isRead: Boolean = false
)
