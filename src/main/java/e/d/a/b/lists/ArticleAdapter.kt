/*
 * Shows a fixed collection of articles in a RecyclerView, one row per element in the collection's
 * iteration order. onCreateViewHolder builds an ArticleViewHolder from the article row layout and
 * hands it the click callback. onBindViewHolder then fetches the element at the position and binds
 * it, which fills the image, title and unread marker and reports a row tap with the full
 * ArticleDetails.
 */
package e.d.a.b.lists

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R.id as ViewIds
import contacts.adapter.ItemViewHolder
import app.extensions.inflate
import app.extensions.loadImage
import com.elsadex.cadence.R
import com.elsadex.cadence.model.content.ArticleDetails

class ArticleAdapter(
    private val items: Collection<ArticleDetails>,
    private val onTaskClicked: (ArticleDetails) -> Unit
) : RecyclerView.Adapter<ItemViewHolder<ArticleDetails>>() {
    override fun onBindViewHolder(holder: ItemViewHolder<ArticleDetails>, position: Int) {
        // elementAt walks the collection when it is not a List, so lookup cost grows with
        // position; position must stay below items.size as reported by getItemCount.
        holder.bind(items.elementAt(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ArticleDetails> {
        return ArticleViewHolder(parent.inflate(R.layout.list_item_education_articles, false), onTaskClicked)
    }

    override fun getItemCount() = items.size

    class ArticleViewHolder(
        itemView: View,
        private val onClicked: (ArticleDetails) -> Unit
    ) : ItemViewHolder<ArticleDetails>(itemView) {
        override fun View.onBind(item: ArticleDetails, position: Int) {
            findViewById<ImageView>(ViewIds.imgArticleContent).loadImage(item.article.imgUrl, R.color.pale_grey)
            findViewById<TextView>(ViewIds.tvTitle).text = item.article.title
            // The unread marker shows only when isRead is false, and GONE also gives up its layout
            // space.
            findViewById<ImageView>(ViewIds.imgUnread).visibility = if (!item.isRead) View.VISIBLE else View.GONE
            setOnClickListener { onClicked(item) }
        }
    }
}
