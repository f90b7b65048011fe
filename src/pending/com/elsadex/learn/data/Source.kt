package com.elsadex.learn.data

import androidx.annotation.Keep

/**
 * A data class representing a content source cited in an article.
 *
 * @property name The name of the source.
 * @property url The URL to the source.
 */
@Keep
data class Source(
    val name: String,
    val url: String
)
