/*
 * Reads a task and an optional ArticleDetails from the arguments. With details, it renders them
 * directly. Otherwise it observes educationArticles, asks the shared PermTasksViewModel for the
 * task's articles, and renders the first one emitted. Next both records the read and asks the
 * model for what follows; moving to another screen is left to the model and whoever observes it.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.sequentialActionClick
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.model.content.ArticleDetails
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * One article of an education task. Without an article (a task of one article) it loads the
 * task's articles and shows the first. Next marks the article read, then shows the next unread
 * one or the task's confirmation.
 */
class ArticleTaskFragment : BaseErrorFragment() {

    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(R.layout.fragment_article_task, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a task argument the view stays blank; nothing is bound, not even the back arrow.
        val task = requireArguments().getParcelable<UserTask>("fragment.key_user_task") ?: return
        view.findViewById<TextView>(ViewIds.tvTitle).text = task.title
        view.findViewById<ImageView>(ViewIds.imgNavigate).throttleClick { activity?.onBackPressed() }

        // createFragment stores null here when no article is given, which selects the loading
        // branch.
        val details = requireArguments().getParcelable<ArticleDetails>("fragment.key_article")
        if (details != null) {
            showArticle(view, task, details)
        } else {
            tasksViewModel.educationArticles.observe(viewLifecycleOwner, Observer { articles ->
                articles?.firstOrNull()?.let { showArticle(view, task, it) }
            })
            // Called after the observer is attached, on every view creation of a fragment without
            // an article.
            tasksViewModel.getArticles(task)
        }
    }

    private fun showArticle(view: View, task: UserTask, details: ArticleDetails) {
        view.findViewById<TextView>(ViewIds.tvArticleTitle).text = details.article.title
        view.findViewById<TextView>(ViewIds.tvArticleDescription).text = details.article.description
        view.findViewById<Button>(ViewIds.btnNext).apply {
            // hasNext picks the label only; both labels run the same action.
            setText(if (details.hasNext) R.string.lbl_next else R.string.lbl_finish)
            // The model's isLoading LiveData goes to the click helper along with the action.
            sequentialActionClick(tasksViewModel.isLoading) {
                // On one tap, the article is marked read first and the next one is requested
                // second.
                tasksViewModel.onArticleRead(details.article, task)
                tasksViewModel.onNextArticleClicked(details.article, task)
            }
        }
    }

    companion object {
        fun createFragment(task: UserTask, article: ArticleDetails? = null) = ArticleTaskFragment().apply {
            arguments = Bundle().apply {
                putParcelable("fragment.key_user_task", task)
                putParcelable("fragment.key_article", article)
            }
        }
    }
}
