/*
 * Renders the article passed in the arguments straight away, then asks LearnViewModel for it by id
 * and redraws whenever the model's article LiveData emits. Errors are shown with a retry that
 * repeats the same fetch. All drawing goes through show, which rewrites every view each time, so
 * each render fully replaces the previous one.
 */
package app.learn.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.launchPlayer
import app.extensions.loadImage
import com.elsadex.cadence.R
import com.elsadex.cadence.model.content.Article
import com.elsadex.cadence.model.content.ArticleSource
import com.elsadex.cadence.viewmodel.LearnViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One article: its picture, category, title and text, shown at once and again as the backend
 * sends it in full. A video article plays from its button; the host reads the player's result
 * (request 10000).
 */
class PatientArticleDetailFragment : BaseErrorFragment() {

    private val learnViewModel: LearnViewModel by viewModel()

    /**
     * Read from the arguments on every access; the !! throws if the fragment was built without the
     * article key, which create always sets.
     */
    private val article: Article get() = requireArguments().getParcelable("fragment.extra.article")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(R.layout.fragment_article_detail, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(view, article)
        learnViewModel.article.observe(viewLifecycleOwner) { show(view, it) }
        // The retry uses the argument article's id, not the id of whatever the model last emitted.
        learnViewModel.error.observe(viewLifecycleOwner) { showError(it) { learnViewModel.fetchArticle(article.id) } }
        // Runs on every view creation, so coming back to this fragment fetches the article again.
        learnViewModel.fetchArticle(article.id)
    }

    private fun show(view: View, article: Article) {
        view.findViewById<ImageView>(R.id.imgArticleDetail).loadImage(article.imgUrl, R.color.pale_grey)
        view.findViewById<TextView>(R.id.tvArticleDetailCategory).apply {
            // The category text is still assigned when hidden, so showing the view later needs no
            // second assignment.
            visibility = if (article.isCategoryUnknown) View.GONE else View.VISIBLE
            text = article.category
        }
        view.findViewById<TextView>(R.id.tvArticleDetailTitle).text = article.title
        // A null description renders as empty text. Compact mode separates block elements with
        // single line breaks.
        view.findViewById<TextView>(R.id.tvArticleDetailText).text =
            HtmlCompat.fromHtml(article.description.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        view.findViewById<View>(R.id.btnArticlePlay).apply {
            visibility = if (article.contentType == Article.ContentType.VIDEO) View.VISIBLE else View.GONE
            // The listener is set even while the button is hidden, and it captures this render's
            // article, so after a refresh the button plays the newer copy.
            setOnClickListener { requireActivity().launchPlayer(article, 10000) }
        }
    }

    companion object {
        fun create(article: Article, source: ArticleSource) = PatientArticleDetailFragment().apply {
            arguments = bundleOf("fragment.extra.article" to article, "fragment.extra.source" to source)
        }
    }
}
