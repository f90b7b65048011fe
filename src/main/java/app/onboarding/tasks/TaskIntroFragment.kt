/*
 * Shows the intro screen for an education task passed as a UserTask in the arguments, with its
 * title and a list of related articles. The shared PermTasksViewModel is asked for the task's
 * articles, publishes them through educationArticles and handles article clicks. The close image
 * triggers the activity's back handling rather than finishing it.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import e.d.a.b.lists.ArticleAdapter
import app.extensions.inflateView
import app.extensions.throttleClick
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import kotlinx.android.synthetic.main.fragment_education_task_intro.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TaskIntroFragment : BaseErrorFragment() {
    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    companion object {
        fun newInstance(task: UserTask) = TaskIntroFragment().apply {
            if (arguments == null) {
                arguments = Bundle()
            }

            arguments?.apply {
                putParcelable("fragment.key_user_task", task)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflateView(R.layout.fragment_education_task_intro, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing task skips all of the setup below, including the article request.
        val task = requireArguments().getParcelable<UserTask>("fragment.key_user_task")

        task?.let {
            tvTitle.text = it.title

            imgNavigate.apply {
                setImageResource(R.drawable.ic_material_close)
                throttleClick { activity?.onBackPressed() }
            }

            // A new adapter is set for every emitted article list
            tasksViewModel.educationArticles.observe(viewLifecycleOwner, Observer {
                // A null emission is ignored, which keeps the previous adapter and list on screen.
                val newList = it ?: return@Observer
                rvEducationArticles.adapter = ArticleAdapter(newList) { articleDetails ->
                    tasksViewModel.onArticleClicked(articleDetails)
                }
            })

            // Observation starts before this request, so the list the view model publishes in
            // response reaches the observer above.
            tasksViewModel.getArticles(it)
        }
    }
}
