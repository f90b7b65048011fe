package com.elsadex.learn.data

import category.LearnCategory

/**
 * Data class representing all the main content for the Learn screen.
 * Contains sections for forYou, videoTestimonials, and categories.
 */
data class LearnData(
    val forYou: List<Article> = emptyList(),
    val videoTestimonials: List<Article> = emptyList(),
    val categories: List<LearnCategory> = emptyList()
) {
    /** Combined list of all articles from forYou, testimonials and categories, without duplicate ids */
    val allArticles: List<Article> = run {
        // distinctBy keeps the first article for each id, so forYou entries win over testimonials,
        // which win over category entries.
        val forYouAndTestimonials = forYou + videoTestimonials
        val categoriesArticles = categories.flatMap { it.articles }

        (forYouAndTestimonials + categoriesArticles).distinctBy { it.id }
    }

    /**
     * Returns a new LearnData instance with read status applied to the forYou articles.
     * Also sorts the forYou list: unread first, then alphabetically by title.
     */
    fun withReadStatus(readArticleIds: List<String>): LearnData = copy(
        forYou = forYou
            .map { it.copy(isRead = it.id in readArticleIds) }
            .sortedWith(Comparator { first, second ->
                if (first.isRead != second.isRead) {
                    // false orders before true, so unread articles come first.
                    first.isRead.compareTo(second.isRead)
                } else {
                    // Case-sensitive comparison: titles starting with an uppercase letter sort
                    // before lowercase ones.
                    first.title.compareTo(second.title)
                }
            })
    )
}
