package com.elsadex.cadence.model

import androidx.annotation.ColorRes
import com.elsadex.cadence.model.content.Article
import com.elsadex.learn.data.Source

/**
 * One article in a learn list, with whether the patient has read it.
 */
data class ArticleListItem(
    val id: String,
    val contentKey: String?,
    val title: String,
    val category: String,
    val description: String?,
    val imgUrl: String?,
    val videoUrl: String?,
    val webUrl: String?,
    val sources: List<Source>?,
    val contentType: Article.ContentType?,
    val isRead: Boolean
) : LearnSection()

/**
 * A category's header; its articles follow it in the list while it is expanded.
 */
data class ArticleSection(
    val title: String,
    @ColorRes val titleColor: Int,
    val isExpanded: Boolean
) : LearnSection()

/** The articles chosen for this patient. */
data class MyArticlesSection(val articles: List<ArticleListItem>) : LearnSection()

/** The video testimonials. */
data class TestimonialsSection(val articles: List<ArticleListItem>) : LearnSection()
