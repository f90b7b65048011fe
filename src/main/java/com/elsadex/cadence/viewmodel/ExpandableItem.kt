/*
 * Pairs an article section with its learn sections as one expandable-list entry. Equality, hash
 * and toString all use both the section and its sub-items.
 */
package com.elsadex.cadence.viewmodel

import com.elsadex.cadence.model.ArticleSection
import com.elsadex.cadence.model.LearnSection

/**
 * Article section header in an expandable list, with its sub-items
 */
internal class ExpandableItem(val item: ArticleSection, val subItems: List<LearnSection>) : ListEntry() {
    /**
     * Read from item on every access rather than stored, so it follows the section's current
     * state.
     */
    val isExpanded get() = item.isExpanded

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpandableItem) return false

        // The section is compared first and then the sub-item list, so the same section with
        // different sub-items counts as a different entry.
        if (item != other.item) return false
        if (subItems != other.subItems) return false

        return true
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        // Combines the section hash with the list hash, matching the two fields equals checks.
        result = 31 * result + subItems.hashCode()
        return result
    }

    override fun toString(): String {
        return "ExpandableItem(item=$item, subItems=$subItems)"
    }
}
