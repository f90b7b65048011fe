package com.elsadex.learn.data

import androidx.annotation.Keep

import com.elsadex.common.model.TrialStage

/**
 * Represents the full content structure for the Learn module.
 *
 * This data class holds:
 * - a section of articles marked as "For You",
 * - a section of video testimonials,
 * - a list of all available categories and their respective articles.
 */

data class LearnContent(
    val forYouSection: Section,
    val videoTestimonialsSection: Section,
    val categoriesSection: CategorySections,
    var stage: TrialStage? = null
) {
    /**
     * Represents a standard section in the Learn content.
     * Used for For You articles and testimonials.
     */
    @Keep
    data class Section(
        val items: List<Article>
    )

    /**
     * Represents all category sections and their corresponding article lists.
     */
    @Keep
    data class CategorySections(
        val items: List<CategorySection>
    )

    /**
     * Represents a single category and its associated list of articles.
     */
    @Keep
    data class CategorySection(
        val category: Category,
        val items: List<Article>
    )

    /**
     * Represents metadata for a Learn module category.
     */
    @Keep
    data class Category(
        val id: String = "",
        val name: String = "",
        val parentId: String? = null,
        val iconUrl: String? = null,
        val description: String? = null
    )
}
