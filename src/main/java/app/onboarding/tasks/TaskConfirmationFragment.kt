/*
 * Shows the confirmation screen for a finished task, built from a UserTask passed in the fragment
 * arguments. A PermTasksViewModel shared with the hosting activity supplies the user's name for
 * the header and receives contact requests. The close image and the okay button both finish the
 * activity. The okay and contact buttons first record a T2TTaskUpdated event carrying the task
 * title.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.extensions.inflateView
import app.extensions.throttleClick
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import kotlinx.android.synthetic.main.fragment_education_task_confirmation.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TaskConfirmationFragment : BaseErrorFragment() {
    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    companion object {
        // A new fragment has no arguments, so a Bundle is created before the task is stored under
        // the key that onViewCreated reads back.
        fun newInstance(task: UserTask) = TaskConfirmationFragment().apply {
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
    ) = inflateView(R.layout.fragment_education_task_confirmation, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the key is absent, the task is null and the whole let block is skipped, leaving the
        // layout without text or click handlers.
        val task = requireArguments().getParcelable<UserTask>("fragment.key_user_task")
        task?.let { userTask ->
            tvTitle.text = userTask.title
            // The progress image is always filled to 100 here, whatever state the task itself
            // carries.
            progressImage.setProgress(100)

            // Observing with viewLifecycleOwner ties the subscription to this view, so it stops
            // when the view is destroyed. A null name leaves the header unchanged.
            tasksViewModel.name.observe(viewLifecycleOwner, Observer { name ->
                name?.let {
                    tvHeader.text = getString(R.string.lbl_on_roll, it)
                }
            })

            tvDescription.text = getString(R.string.lbl_education_complete_description_review)

            imgNavigate.apply {
                setImageResource(R.drawable.ic_material_close)
                throttleClick {
                    requireActivity().finish()
                }
            }

            btnOkay.apply {
                throttleClick {
                    eventTracker.track(
                        "T2TTaskUpdated",
                        "title" to userTask.title,
                        "status" to "Done",
                        "action" to "Ok"
                    )

                    requireActivity().finish()
                }
            }

            btnContactMe.apply {
                throttleClick {
                    // Unlike the okay event, this one sends no status and does not finish the
                    // activity; what follows the request is left to the view model.
                    eventTracker.track(
                        "T2TTaskUpdated",
                        "title" to userTask.title,
                        "action" to "ContactMe"
                    )
                    tasksViewModel.onContactRepRequested()
                }
            }
        }
    }
}
