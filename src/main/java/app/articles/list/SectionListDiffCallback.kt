package app.articles.list

import com.elsadex.cadence.model.LearnSection

/**
 * Diff util callback for the learn sections list
 */
class SectionListDiffCallback(oldList: List<LearnSection>, newList: List<LearnSection>) :
        BaseListDiffCallback<LearnSection>(oldList, newList, SectionItemDiffCallback())
