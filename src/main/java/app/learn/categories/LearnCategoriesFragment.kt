/*
 * Shows the learn home screen, a list of sections fed by a view model shared with the host
 * activity, with pull-to-refresh and a search entry. When the activity is created, the fragment
 * wires the listeners, attaches the adapter, observes loading, error and section data, and then
 * requests the sections. Taps in the adapter come back through private callbacks that either
 * update the view model or open the article details screen with a request code. When a details
 * screen returns OK, the returned article is marked read, chosen by the request code that launched
 * it.
 */
package app.learn.categories

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Observer
import app.articles.list.LearnSectionsAdapter
import app.extensions.inflateView
import app.extensions.launchActivity
import app.extensions.showSnackbar
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.ArticleDetailsActivity
import com.elsadex.cadence.activity.SearchActivity
import com.elsadex.cadence.model.ArticleListItem
import com.elsadex.cadence.model.ArticleSection
import com.elsadex.cadence.model.LearnSection
import com.elsadex.cadence.model.MyArticlesSection
import com.elsadex.cadence.model.toArticle
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.model.content.ArticleSource
import com.elsadex.cadence.viewmodel.LearnViewModel
import kotlinx.android.synthetic.main.fragment_learn_categories.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LearnCategoriesFragment : BaseErrorFragment() {

    /**
     * Koin resolves this from the hosting activity's scope, so fragments of the same activity
     * share one instance and its section state.
     */
    private val learnViewModel: LearnViewModel by sharedViewModel()

    /**
     * The adapter is built on first access, in onActivityCreated, and its four callbacks are this
     * fragment's private handlers.
     */
    private val learnAdapter by lazy {
        LearnSectionsAdapter(
            ::onArticleMovedToEnd,
            ::onArticleClicked,
            ::onTestimonialClicked,
            ::onArticleSectionClicked
        )
    }

    companion object {

        fun newInstance(): LearnCategoriesFragment = LearnCategoriesFragment()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        eventTracker.trackScreen("Learn Home")

        // The spinner is not cleared here; the isLoading observer below turns it off when the
        // fetch ends.
        swipeRefreshLearn.setOnRefreshListener {
            learnViewModel.fetchLearnSections()
        }

        tvSearch.setOnClickListener {
            val activity = requireActivity()

            // The search box and the search screen share a transition name, so the input animates
            // into SearchActivity.
            val transition =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    tvSearch,
                    getString(R.string.transition_name_search_input)
                )

            val intent = Intent(activity, SearchActivity::class.java)
            activity.launchActivity(intent, options = transition.toBundle())
        }

        rvLearnCategories.adapter = learnAdapter

        learnViewModel.run {
            // Observers are tied to the view's lifecycle, so they stop when the view is destroyed
            // and are set up again with a new view.
            isLoading.observe(viewLifecycleOwner) {
                it?.let { swipeRefreshLearn.isRefreshing = it }
            }
            error.observe(viewLifecycleOwner) {
                // The retry action passed to showError fetches the sections again.
                it?.let { e -> showError(e) { learnViewModel.fetchLearnSections() } }
            }
            sections.observe(viewLifecycleOwner) {
                it?.let { learnAdapter.updateSections(it) }
            }

            fetchLearnSections()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not OK, or that carry no article extra, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // testimonial opened from the video testimonials
                10002 -> {
                    data?.getParcelableExtra<Article>("activity.extra.article")?.let {
                        learnViewModel.markTestimonialRead(it.id)
                    }
                }
                // article opened from the "for you" section
                10001 -> {
                    data?.getParcelableExtra<Article>("activity.extra.article")?.let {
                        learnViewModel.markMyArticleRead(it.id)
                    }
                }
                else -> Unit
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflateView(R.layout.fragment_learn_categories, container)

    private fun onArticleMovedToEnd() {
        // The flag is set before the snackbar is shown, so the message appears only while the
        // preference is still unset.
        if (!sharedPrefs.isArticleAnimationShown()) {
            sharedPrefs.markArticleAnimationShown()
            showSnackbar(getString(R.string.msg_article_moved_to_the_end), duration = 0)
        }
    }

    private fun onArticleClicked(article: ArticleListItem) {
        // The read state is saved first. LiveData then hands an already set sections value
        // straight to the observer registered below, so the choice uses the current list.
        learnViewModel.persistArticleRead(article.id)

        val sectionsLD = learnViewModel.sections
        // Handles the next emission of the sections once, then removes itself
        val observer = object : Observer<List<LearnSection>?> {
            override fun onChanged(sections: List<LearnSection>?) {
                val myArticlesList = sections?.filterIsInstance<MyArticlesSection>()
                    ?.firstOrNull()?.articles.orEmpty()

                when {
                    // If the item is in the "for you" list, request code 10001 makes
                    // onActivityResult call markMyArticleRead. Any other item opens as a category
                    // article with the default code.
                    myArticlesList.contains(article) -> openArticle(
                        article,
                        ArticleSource.FOR_YOU,
                        10001
                    )
                    else -> openArticle(article, ArticleSource.CATEGORY)
                }

                // observeForever has no lifecycle, so without this removal the observer would open
                // the article again on every later update.
                sectionsLD.removeObserver(this)
            }
        }
        sectionsLD.observeForever(observer)
    }

    private fun onArticleSectionClicked(section: ArticleSection) {
        // The changed list returns through the sections observer, which passes it to the adapter.
        learnViewModel.toggleSectionExpanded(section)
    }

    private fun onTestimonialClicked(testimonial: ArticleListItem) {
        // Request code 10002 sends the returned article to markTestimonialRead.
        openArticle(testimonial, ArticleSource.VIDEO_TESTIMONIALS, 10002)
    }

    private fun openArticle(
        listItem: ArticleListItem,
        source: ArticleSource,
        requestCode: Int = -1
    ) {
        val context = requireContext()

        // The list item is turned into an Article because the details intent takes an Article.
        val article = listItem.toArticle()

        val intent = ArticleDetailsActivity.createIntent(context, article, source)
        launchActivity(intent, requestCode)
    }
}
