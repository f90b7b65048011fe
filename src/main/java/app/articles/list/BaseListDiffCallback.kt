/*
 * Lets DiffUtil compare two fixed list snapshots by position, handing each indexed pair of
 * elements to a shared per-item comparison.
 */
package app.articles.list

import androidx.recyclerview.widget.DiffUtil

/**
 * A [DiffUtil.Callback] implementation which simply delegates to a
 * [DiffUtil.ItemCallback] to handle determining same-ness of items.
 */
open class BaseListDiffCallback<T : Any>(private val oldList: List<T>,
                                   private val newList: List<T>,
                                   private val diffUtil: DiffUtil.ItemCallback<T>) : DiffUtil.Callback() {

    /**
     * Positions come from DiffUtil and must lie within each list's bounds, or indexing throws.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            diffUtil.areItemsTheSame(oldList[oldItemPosition], newList[newItemPosition])

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            diffUtil.areContentsTheSame(oldList[oldItemPosition], newList[newItemPosition])

    /**
     * Sizes are read on each call, so the lists must stay unchanged while diffing.
     */
    override fun getNewListSize(): Int = newList.size

    override fun getOldListSize(): Int = oldList.size
}
