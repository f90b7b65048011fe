/*
 * Loads the learn screen's article sections from the service and keeps them as a flat list of
 * section entries. Each entry is either a single section or an expandable section with child
 * articles, and the `sections` getter flattens that list into what the screen shows. Read state
 * comes from shared preferences when lists are built. Toggling and mark-read calls edit the stored
 * list in place and do nothing until `fetchLearnSections` has set it, because they start from its
 * current value.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.cadence.service.CadenceServiceWrapper
import app.extensions.addReadArticle
import app.extensions.launchWithCallback
import com.elsadex.cadence.R
import com.elsadex.cadence.model.ArticleListItem
import com.elsadex.cadence.model.ArticleSection
import com.elsadex.cadence.model.LearnSection
import com.elsadex.cadence.model.MyArticlesSection
import com.elsadex.cadence.model.TestimonialsSection
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.model.content.Category
import com.elsadex.cadence.model.content.toArticle
import com.elsadex.cadence.model.toListItem
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.readArticles
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Category sections pick a colour from this list by their position, so colours repeat every four
 * categories.
 */
private val accentColors = listOf(
    R.color.cerulean,
    R.color.darkish_blue,
    R.color.camel,
    R.color.dark_lime_green,
)

open class LearnViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : BaseViewModel2(mainDispatcher) {
    private val isLoadingData = SingleLiveEvent<Boolean>()
    private val articleData = MutableLiveData<Article>()
    private val errorData = SingleLiveEvent<Throwable>()
    // Holds entries rather than display items so each section keeps its expanded flag and
    // children; flattening happens only in `sections`.
    private val sectionsData = MutableLiveData<List<ListEntry>>()
    private val unreadCountData = MutableLiveData<Int>()

    open val article: LiveData<Article> get() = articleData
    open val error: LiveData<Throwable> get() = errorData

    // The getter builds a new mapped LiveData on each read, so every access re-derives the flat
    // list from `sectionsData`.
    open val sections: LiveData<List<LearnSection>>
        get() = Transformations.map(sectionsData) {
            val sections = mutableListOf<LearnSection>()
            // For [single A, expandable B with b1, b2], the result is [A, B, b1, b2] when B is
            // expanded and [A, B] when it is collapsed.
            it.forEach { item -> sections.appendSectionItem(item) }
            sections
        }
    open val unreadCount: LiveData<Int> get() = unreadCountData
    open val isLoading: LiveData<Boolean> get() = isLoadingData

    private fun MutableList<LearnSection>.appendSectionItem(item: ListEntry) {
        when (item) {
            is ExpandableItem -> {
                // The parent is always added, so a collapsed section still shows its header.
                add(item.item) // Parent item.

                // Show child items only if `isExpanded`.
                if (item.isExpanded) {
                    addAll(item.subItems)
                }
            }

            is MonolithItem -> {
                add(item.item)
            }
        }
    }

    // Copies the list before setting the index, so observers get a new list object. A null value
    // stays null, and an index outside the list throws.
    private fun <T : ListEntry> replaceItemAt(liveData: MutableLiveData<List<ListEntry>>, index: Int, item: T) {
        liveData.value = liveData.value?.toMutableList()?.apply {
            set(index, item)
        }
    }

    open fun toggleSectionExpanded(section: ArticleSection) {
        // Finds the first entry whose section equals the given one by `==`. Any field that
        // differs, `isExpanded` included, means no match and no change.
        val foundSectionAt = sectionsData.value?.withIndex()?.find { (_, item) ->
            // Match section only and ignore related articles.
            when (item) {
                is ExpandableItem -> item.item as? ArticleSection == section
                is MonolithItem -> item.item as? ArticleSection == section
            }
        }

        if (foundSectionAt != null) {
            val index = foundSectionAt.index
            when (val foundSection = foundSectionAt.value) {
                is ExpandableItem -> {
                    // The new state is flipped from the passed section, not from the stored one;
                    // with equal values these are the same.
                    val updatedSection = section.copy(isExpanded = !section.isExpanded)
                    replaceItemAt(sectionsData, index, ExpandableItem(updatedSection, foundSection.subItems))
                }

                is MonolithItem -> {
                    // Cannot toggle. ignored.
                }
            }
        }
    }

    // The loading and error events go to `launchWithCallback`, and on success the mapped article
    // is posted to `article`.
    open fun fetchArticle(articleId: String) = launchWithCallback(isLoadingData, errorData) {
        val response = cadenceService.getArticle(articleId)
        articleData.value = response.toArticle()
    }

    // Entries are ordered as My Articles, then testimonials, then one expandable entry per
    // category, and any section with no articles is left out.
    open fun fetchLearnSections() = launchWithCallback(isLoadingData, errorData) {
        val newSections = mutableListOf<ListEntry>()
        // The destructuring order must match the order of the Triple built in `getLearnSections`.
        val (myArticles, videoTestimonials, categorizedArticles) = getLearnSections()

        if (myArticles.articles.isNotEmpty()) {
            newSections.add(MonolithItem(item = myArticles))
        }

        if (videoTestimonials.articles.isNotEmpty()) {
            newSections.add(MonolithItem(videoTestimonials))
        }

        categorizedArticles.forEachIndexed { index, (category, articles) ->
            if (articles.isNotEmpty()) {
                newSections.add(
                    ExpandableItem(
                        item = ArticleSection(
                            title = category.name,
                            titleColor = accentColors[(index % accentColors.size).coerceIn(0..accentColors.lastIndex)],
                            isExpanded = true,
                        ), subItems = articles
                    )
                )
            }
        }

        sectionsData.value = newSections
        // Only My Articles is counted; testimonials and category articles never affect the unread
        // count.
        unreadCountData.value = countUnread(myArticles.articles)
    }

    // Reads the stored read ids on each call, so the count reflects ids persisted up to now.
    private fun countUnread(articles: List<ArticleListItem>): Int {
        val readArticles = sharedPrefs.readArticles
        return articles
            .filterNot { item -> readArticles.contains(item.id) }
            .size
    }

    internal open suspend fun getLearnSections(): Triple<MyArticlesSection, TestimonialsSection, List<Pair<Category, List<ArticleListItem>>>> {
        val result = cadenceService.getLearnArticles()
        // "My Articles" section.
        val myArticles = MyArticlesSection(toListItems(result.forYouSection.items))
        // "Video Testimonials" section.
        val videoTestimonials = TestimonialsSection(toListItems(result.videoTestimonialsSection.items))
        // "Categorized Articles" section.
        val categorizedArticles = result.categoriesSection.items.map { item ->
            item.category to toListItems(item.items)
        }
        return Triple(myArticles, videoTestimonials, categorizedArticles)
    }

    // `sortedBy` is stable and puts false before true. Unread articles come first and read ones
    // last, and each group keeps the service's order.
    private fun toListItems(articles: List<Article>): List<ArticleListItem> {
        val readArticles = sharedPrefs.readArticles
        return articles
            .map { it.toListItem(isRead = readArticles.contains(it.id)) }
            .sortedBy { it.isRead }
    }

    // Acts on the first My Articles entry only. It does nothing if that entry or the article id is
    // absent, and it does not write to preferences.
    open fun markMyArticleRead(articleId: String) {
        // Find section.
        val foundSection = sectionsData.value
            ?.withIndex()
            ?.find { (_, item) ->
                val section = when (item) {
                    is MonolithItem -> item.item
                    is ExpandableItem -> item.item
                }
                section is MyArticlesSection
            }

        if (foundSection != null) {
            val index = foundSection.index
            // Find article in section.
            val section = when (val sectionItem = foundSection.value) {
                is MonolithItem -> sectionItem.item
                is ExpandableItem -> sectionItem.item
            } as? MyArticlesSection
            if (section != null) {
                val articles = section.articles
                val articleAt = articles.withIndex().find { (_, item) -> item.id == articleId }?.index ?: -1

                if (articleAt >= 0) {
                    // Move the article to the end of the list, mark as read and replace the section.
                    val updatedArticles = articles.toMutableList().apply { add(removeAt(articleAt).copy(isRead = true)) }
                    // The section is always rewrapped as a single entry, whatever kind of entry
                    // held it before.
                    replaceItemAt(sectionsData, index, MonolithItem(MyArticlesSection(updatedArticles)))
                    // The count comes from the read ids in preferences, not from the `isRead` flag
                    // just set. It drops only once the id has been stored through
                    // `persistArticleRead`.
                    unreadCountData.value = countUnread(updatedArticles)
                }
            }
        }
    }

    // Does the same as `markMyArticleRead` for the testimonials entry, but leaves the unread count
    // unchanged.
    open fun markTestimonialRead(articleId: String) {
        // Find section.
        val foundSection = sectionsData.value
            ?.withIndex()
            ?.find { (_, item) ->
                val section = when (item) {
                    is MonolithItem -> item.item
                    is ExpandableItem -> item.item
                }
                section is TestimonialsSection
            }

        if (foundSection != null) {
            val index = foundSection.index
            // Find article in section.
            val section = when (val sectionItem = foundSection.value) {
                is MonolithItem -> sectionItem.item
                is ExpandableItem -> sectionItem.item
            } as? TestimonialsSection
            if (section != null) {
                val articles = section.articles
                val articleAt = articles.withIndex().find { (_, item) -> item.id == articleId }?.index ?: -1

                if (articleAt >= 0) {
                    // Move the article to the end of the list, mark as read and replace the section.
                    val updatedArticles = articles.toMutableList().apply { add(removeAt(articleAt).copy(isRead = true)) }
                    replaceItemAt(sectionsData, index, MonolithItem(TestimonialsSection(updatedArticles)))
                }
            }
        }
    }

    // Only stores the id. Shown sections change only through the mark calls or on the next fetch.
    open fun persistArticleRead(articleId: String) {
        sharedPrefs.addReadArticle(articleId)
    }
}
