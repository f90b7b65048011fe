/*
 * Shows search results as RecyclerView rows built from a list that the fragment replaces as a
 * whole. Each row shows the article's image, a video overlay for video content, its category when
 * known and its title, and a tap passes the article to the callback given at construction.
 */
package app.learn.categories

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.inflate
import app.extensions.loadImage
import com.elsadex.cadence.R
import com.elsadex.cadence.model.content.Article
import kotlinx.android.synthetic.main.list_item_search_result.view.*

internal class SearchResultsAdapter (
    private val onArticleClicked: (Article) -> Unit
) : RecyclerView.Adapter<SearchResultsAdapter.SearchResultViewHolder>() {

    private var articles: List<Article> = listOf()

    // Replaces the list and redraws every row; there is no diffing between old and new results.
    fun submitArticles(value: List<Article>) {
        articles = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val itemView = parent.inflate(R.layout.list_item_search_result)
        return SearchResultViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(articles[position])
    }

    override fun getItemCount(): Int = articles.size

    inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(article: Article) = with(itemView) {
            imgSearchPoster.loadImage(article.imgUrl)
            fraSearchVideoOverlay.visibility =
                if (article.contentType == Article.ContentType.VIDEO) View.VISIBLE
                else View.GONE
            tvSearchCategory.also {
                // For an unknown category the label is hidden, but its text is still set.
                it.visibility = if (article.isCategoryUnknown) View.GONE else View.VISIBLE
                it.text = article.category
            }
            tvSearchItemTitle.text = article.title
            // The listener is set again on each bind so a recycled row reports the article it
            // shows now.
            setOnClickListener {
                onArticleClicked(article)
            }
        }
    }
}
