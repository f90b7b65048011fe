/*
 * Shows the learn screen as a list of sections, each bound by a holder chosen from its section
 * type. updateSections swaps in a new list and picks either a full rebind or a class-matched diff.
 * The two personal sections, My Articles and Testimonials, each host a nested ArticleListAdapter
 * whose updates go through submitArticles, and onArticleMovedToEnd is called once an article's
 * move to the end of a nested list has finished animating.
 */
package app.articles.list

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.cadence.R
import com.elsadex.cadence.model.ArticleListItem
import com.elsadex.cadence.model.ArticleSection
import com.elsadex.cadence.model.LearnSection
import com.elsadex.cadence.model.MyArticlesSection
import com.elsadex.cadence.model.TestimonialsSection
import com.elsadex.cadence.model.content.Article
import contacts.adapter.ItemViewHolder
import app.extensions.inflate
import app.extensions.loadImage

/**
 * Outer list of learn sections. Each section type's layout id is also its view type, so
 * getItemViewType and onCreateViewHolder must map the same ids.
 */
class LearnSectionsAdapter(
    private val onArticleMovedToEnd: () -> Unit,
    private val onArticleClicked: (ArticleListItem) -> Unit,
    private val onTestimonialClicked: (ArticleListItem) -> Unit,
    private val onArticleSectionClicked: (ArticleSection) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The single source of positions: it is replaced wholesale by updateSections and edited
     * nowhere else, so every position given to bind or getItemViewType indexes the list last
     * passed in.
     */
    private val sections: MutableList<LearnSection> = mutableListOf()

    fun updateSections(newSections: List<LearnSection>) {
        // Copy before clearing: sections is reused in place, and the diff needs the previous
        // contents.
        val oldSections = sections.toList()
        sections.clear()
        sections.addAll(newSections)

        // Example: old [MyArticles(a), S1, S2] and new [MyArticles(b), S1, S2] both reduce to [S1,
        // S2], so every row is rebound; a changed S2 or a different size goes through the diff
        // instead.
        if (sameSections(oldSections, newSections)) {
            // Only the personal sections may differ, so rebind everything
            notifyDataSetChanged()
        } else {
            // Sections are matched by class, so a section whose content changed is rebound rather
            // than removed and reinserted.
            DiffUtil.calculateDiff(SectionListDiffCallback(oldSections, newSections)).dispatchUpdatesTo(this)
        }
    }

    /**
     * This when has no else branch, so a new LearnSection subtype must get a layout here.
     */
    override fun getItemViewType(position: Int): Int =
            when (sections[position]) {
                is MyArticlesSection -> R.layout.layout_learn_my_articles
                is TestimonialsSection -> R.layout.layout_learn_testimonials
                is ArticleSection -> R.layout.layout_learn_articles
                is ArticleListItem -> R.layout.list_item_learn_staged_article
            }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id, so it can be inflated directly.
        val view = parent.inflate(viewType)
        return when (viewType) {
            R.layout.layout_learn_my_articles ->
                MyArticlesHolder(view, onArticleMovedToEnd, onArticleClicked)
            // A bare ArticleListItem in the outer list gets a plain row with only the article
            // click, with no nested list and no move callback.
            R.layout.list_item_learn_staged_article ->
                ArticleItemHolder(view, onArticleClicked)
            R.layout.layout_learn_testimonials ->
                TestimonialsHolder(view, onArticleMovedToEnd, onTestimonialClicked)
            R.layout.layout_learn_articles ->
                ArticleSectionHolder(view, onArticleSectionClicked)
            else -> throw IllegalStateException("Unsupported view type: $viewType")
        }
    }

    override fun getItemCount(): Int = sections.size

    /**
     * Holder kinds outside these four would be skipped, but onCreateViewHolder only ever returns
     * these four.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // These casts hold only while the holder created for a view type matches the section type
        // at that position.
        when (holder) {
            is ArticleItemHolder -> holder.bind(sections[position] as ArticleListItem, position)
            is ArticleSectionHolder -> holder.bind(sections[position] as ArticleSection, position)
            is TestimonialsHolder -> holder.bind(sections[position] as TestimonialsSection, position)
            is MyArticlesHolder -> holder.bind(sections[position] as MyArticlesSection, position)
        }
    }

    /**
     * Holder for a section that shows its own nested RecyclerView, with its own ArticleListAdapter
     * and item animator.
     */
    private abstract class SectionHolder<T : LearnSection>(
        itemView: View,
        private val onArticleMovedToEnd: () -> Unit
    ) :
            ItemViewHolder<T>(itemView) {
        /**
         * Each holder has its own animator, so the finish listener waits only on this nested list.
         */
        protected val itemAnimator: RecyclerView.ItemAnimator = OvershootItemAnimator()

        /**
         * Subclasses supply this through a lazy delegate and call setupRecyclerView from their own
         * init, after that delegate exists; calling it from this class's constructor would run
         * before the subclass's properties are initialised.
         */
        protected abstract val adapter: ArticleListAdapter

        /**
         * True when newList has a non-null first item and the same size as oldList, and every item
         * is in oldList, matched by id. Example: old [A,B,C], new [B,C,A] is true.
         */
        private fun hasSameItems(oldList: List<ArticleListItem>, newList: List<ArticleListItem>): Boolean = with(newList) {
            // The first-item check makes an empty newList false, and it guarantees that
            // newList.last() exists and has a match in oldList for the code that follows. Example:
            // old [A,B,C] and new [A,B,D] give false, so updateItems is used.
            firstOrNull() != null &&
                    oldList.size == newList.size &&
                    oldList.map { it.id }.containsAll(map { it.id })
        }

        /**
         * Called once per holder, so the animator and adapter stay on the nested list for the
         * holder's whole life, and a recycled holder keeps its nested adapter with its current
         * items.
         */
        protected fun setupRecyclerView(rv: RecyclerView) {
            rv.itemAnimator = itemAnimator
            rv.adapter = adapter
        }

        /**
         * Animates adding articles onto the end of an existing set of articles (by testing one item's ID against
         * another's)
         */
        protected fun View.submitArticles(newList: List<ArticleListItem>) {
            runWhenAttached {
                // Read when the block runs rather than at bind time, so it reflects the adapter's
                // state at that point.
                val oldList = adapter.getItems().toList()
                if (hasSameItems(oldList, newList)) {
                    // The items are replaced first, then the change is announced by hand so it
                    // animates as a single move.
                    adapter.replaceItems(newList)

                    // Animate the move only if the last item changed position, otherwise just refresh
                    newList.last().let { newItem ->
                        val oldListFromIndex = oldList.indexOfFirst { it.id == newItem.id }
                        // Example: old [A,B,C] and new [B,C,A] put A last, and A was at 0, so item
                        // 0 is removed and item 2 inserted, which animates A to the end. New
                        // [B,A,C] keeps C at index 2, so the list only refreshes and no move
                        // callback fires.
                        if (oldListFromIndex != newList.lastIndex) {
                            adapter.notifyItemRemoved(oldListFromIndex)
                            adapter.notifyItemInserted(newList.lastIndex)
                            // Posted so the remove and insert animations have started before
                            // isRunning is asked. The ItemAnimator calls the listener when they
                            // finish, or at once if none are running.
                            post { itemAnimator.isRunning(AnimationFinishListener(onArticleMovedToEnd)) }
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    // A different set of ids, a different size or an empty list goes through the
                    // adapter's own update, without the move callback.
                    adapter.updateItems(newList)
                }
            }
        }
    }

    private class MyArticlesHolder(itemView: View,
                                   onArticleMovedToEnd: () -> Unit,
                                   private val onClick: (ArticleListItem) -> Unit) :
            SectionHolder<MyArticlesSection>(itemView, onArticleMovedToEnd) {
        /**
         * Lazy, so the adapter is built on first use from setupRecyclerView in init.
         */
        override val adapter: ArticleListAdapter by lazy {
            // ARTICLE rows with the article click; the testimonials holder uses VIDEO rows with
            // the testimonial click instead.
            ArticleListAdapter(ArticleListAdapter.ItemLayout.ARTICLE, onClick)
        }

        init {
            with(itemView) {
                // The nested adapter is attached once at creation. Later binds only submit new
                // items.
                setupRecyclerView(findViewById(R.id.rvMyArticles))
            }
        }

        /**
         * Every bind, including the full rebind from updateSections, goes through submitArticles,
         * so an unchanged set of articles is animated or refreshed instead of replaced.
         */
        override fun View.onBind(item: MyArticlesSection, position: Int) {
            submitArticles(item.articles)
        }
    }

    private class TestimonialsHolder(itemView: View,
                                     onArticleMovedToEnd: () -> Unit,
                                     private val onClick: (ArticleListItem) -> Unit) :
            SectionHolder<TestimonialsSection>(
                    itemView,
                    onArticleMovedToEnd
            ) {
        override val adapter: ArticleListAdapter by lazy {
            ArticleListAdapter(ArticleListAdapter.ItemLayout.VIDEO, onClick)
        }

        init {
            with(itemView) {
                // Same order as in MyArticlesHolder: the lazy adapter is created here, on its
                // first read.
                setupRecyclerView(findViewById(R.id.rvTestimonials))
            }
        }

        override fun View.onBind(item: TestimonialsSection, position: Int) {
            submitArticles(item.articles)
        }
    }

    class ArticleSectionHolder(itemView: View,
                               private val onClicked: (ArticleSection) -> Unit) :
            ItemViewHolder<ArticleSection>(itemView) {

        override fun View.onBind(item: ArticleSection, position: Int) {
            // colorRes is resolved once and tints both the title and the toggle.
            val color = ContextCompat.getColor(context, item.titleColor)
            findViewById<TextView>(R.id.tvTitle).apply {
                text = item.title
                setTextColor(color)
            }

            findViewById<ImageView>(R.id.imgToggle).apply {
                setColorFilter(color)
                // The toggle's selected state follows the section's expanded state.
                isSelected = item.isExpanded
            }

            // The listener is set again on each bind, so a recycled row reports the section it now
            // shows; the adapter never changes isExpanded itself, so the toggle changes only when
            // a new list arrives through updateSections.
            setOnClickListener { onClicked(item) }
        }
    }

    class ArticleItemHolder(itemView: View, private val onClicked: (ArticleListItem) -> Unit) :
            ItemViewHolder<ArticleListItem>(itemView) {

        override fun View.onBind(item: ArticleListItem, position: Int) {
            findViewById<ImageView>(R.id.imgArticle).loadImage(item.imgUrl, R.color.pale_grey)
            // Any content type other than VIDEO gets the normal label.
            findViewById<TextView>(R.id.tvArticleType).text = context.getString(
                    if (item.contentType == Article.ContentType.VIDEO) {
                        R.string.lbl_article_type_video
                    } else {
                        R.string.lbl_article_type_normal
                    }
            )
            findViewById<TextView>(R.id.tvArticleTitle).text = item.title
            // As in ArticleSectionHolder, rebinding replaces the listener, so the click carries
            // the current item.
            setOnClickListener { onClicked(item) }
        }
    }

    companion object {
        /**
         * Personal sections are left out of the sameSections comparison, so changes inside them
         * alone never trigger the diff.
         */
        private fun isPersonalSection(section: LearnSection): Boolean {
            return section is MyArticlesSection ||
                    section is TestimonialsSection
        }

        // True when both lists have the same size and equal sections apart from the personal ones
        private fun sameSections(oldList: List<LearnSection>, newList: List<LearnSection>): Boolean {
            // An empty update returns false, so it goes through the diff instead.
            if (oldList.size != newList.size || newList.isEmpty()) {
                return false
            }

            // Copies, so the lists passed in are never modified.
            val oldNonPersonal = oldList.toMutableList().apply {
                removeAll { isPersonalSection(it) }
            }

            val newNonPersonal = newList.toMutableList().apply {
                removeAll { isPersonalSection(it) }
            }

            // List equality is positional and uses each section's equals, so the same sections in
            // a new order count as different. Example: old [S1, S2] and new [S2, S1] give false
            // and go through the diff.
            return oldNonPersonal == newNonPersonal
        }
    }
}
