/*
 * Shows articles in a RecyclerView with one row layout for every item, chosen by bannerType.
 * getItemViewType returns that layout's resource id, and onCreateViewHolder inflates it and builds
 * an article or video holder to match. Holders fill their rows from the item and send taps to
 * onArticleClicked. updateItems swaps the backing list, then dispatches a DiffUtil result for the
 * changes.
 */
package app.articles.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R
import com.elsadex.cadence.model.ArticleListItem
import contacts.adapter.ItemViewHolder
import app.extensions.inflate
import com.elsadex.cadence.R.id as ViewIds
import app.extensions.loadImage

class ArticleListAdapter(
    private val bannerType: ItemLayout,
    private val onArticleClicked: (ArticleListItem) -> Unit
) : RecyclerView.Adapter<ItemViewHolder<ArticleListItem>>(){

    private val items = arrayListOf<ArticleListItem>()

    private fun getItem(position: Int) = items[position]

    /**
     * Returns the live backing list, not a copy, so its contents change with later replaceItems
     * calls.
     */
    fun getItems(): List<ArticleListItem> {
        return items
    }

    enum class ItemLayout(@LayoutRes val layoutRes : Int){
        ARTICLE(R.layout.list_item_learn_my_articles),
        VIDEO(R.layout.list_item_learn_essentials)
    }

    override fun onBindViewHolder(holder: ItemViewHolder<ArticleListItem>, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ArticleListItem> {
         return when(bannerType){
            ItemLayout.ARTICLE -> ArticleViewHolder(parent.inflate(viewType), onArticleClicked)
            ItemLayout.VIDEO -> VideoViewHolder(parent.inflate(viewType) , onArticleClicked)
        }
    }

    class ArticleViewHolder(itemView: View, private val onArticleClicked: (ArticleListItem) -> Unit) :
        ItemViewHolder<ArticleListItem>(itemView) {
        override fun View.onBind(item: ArticleListItem, position: Int) {
            val title = findViewById<TextView>(ViewIds.tvTitle)
            title.text = item.title

            val image = findViewById<ImageView>(ViewIds.imgArticleContent)
            image.loadImage(item.imgUrl)

            val unread = findViewById<ImageView>(ViewIds.imgUnread)
            // The unread marker is visible only while item.isRead is false; GONE also removes its
            // space from the layout.
            unread.visibility = if (!item.isRead) View.VISIBLE else View.GONE

            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            setOnClickListener {
                onArticleClicked(item)
            }
        }
    }

    class VideoViewHolder(itemView: View,  private val onArticleClicked: (ArticleListItem) -> Unit) : ItemViewHolder<ArticleListItem>(itemView) {
        override fun View.onBind(item: ArticleListItem, position: Int) {
            val image = findViewById<ImageView>(ViewIds.imgContent)
            image.loadImage(item.imgUrl)

            val watched = findViewById<ImageView>(ViewIds.imgWatched)
            watched.visibility = if (!item.isRead) View.VISIBLE else View.GONE

            setOnClickListener {
                onArticleClicked(item)
            }
        }
    }

    /**
     * Changes the data without notifying the adapter, so callers use updateItems or notify it
     * themselves.
     */
    fun replaceItems(newItems: List<ArticleListItem>) {
        items.clear()
        items.addAll(newItems)
    }

    fun updateItems(newItems: List<ArticleListItem>) {
        // The copy is needed because getItems returns the same list that replaceItems clears.
        // Without it, the diff would compare the new list with itself and dispatch no changes.
        val oldList = getItems().toMutableList()

        replaceItems(newItems)

        val diff = ArticleListDiff(oldList, newItems)
        DiffUtil.calculateDiff(diff).dispatchUpdatesTo(this)
     }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return bannerType.layoutRes
    }
}
