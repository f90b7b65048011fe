/*
 * Groups the learn screen's articles into the for-you list, the testimonials and one list per
 * category.
 */
package com.elsadex.cadence.model.content

/**
 * The learn screen's content: the articles for this patient, the video testimonials and one
 * section per category.
 */
data class LearnArticles(
    val forYouSection: Section,
    val videoTestimonialsSection: Section,
    val categoriesSection: CategorySections
) {
    data class Section(
        val items: List<Article> = emptyList()
    )

    /**
     * Each list defaults to empty, so a section constructed without items holds an empty list
     * rather than null.
     */
    data class CategorySections(
        val items: List<CategorySection> = emptyList()
    )

    data class CategorySection(
        val category: Category,
        val items: List<Article> = emptyList()
    )
}
