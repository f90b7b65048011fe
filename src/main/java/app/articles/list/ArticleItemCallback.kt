/*
 * Tells DiffUtil two article items are the same entry when their ids match, and unchanged when
 * they are equal.
 */
package app.articles.list

import androidx.recyclerview.widget.DiffUtil
import com.elsadex.cadence.model.ArticleListItem

class ArticleItemCallback : DiffUtil.ItemCallback<ArticleListItem>() {
    override fun areItemsTheSame(oldItem: ArticleListItem, newItem: ArticleListItem): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: ArticleListItem, newItem: ArticleListItem): Boolean = oldItem == newItem
}
