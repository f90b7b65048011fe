/*
 * Asks the user whether a task is done. The UserTask stored by newInstance is read back in
 * onViewCreated to fill title, header and description. Each of the two buttons logs a
 * "T2TTaskUpdated" event and then passes the answer to the activity-shared PermTasksViewModel. Yes
 * asks the view model to mark the task DONE by id and type. No only calls onNotYetDoneClicked and
 * sends no status here, and the screen that follows is not chosen in this fragment. The close icon
 * hands off to the activity's back handling.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.elsadex.cadence.R.id as ViewIds
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.sequentialActionClick
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class YesNoTaskFragment : BaseErrorFragment() {

    /**
     * This is the same instance other fragments of the host activity get from sharedViewModel, so
     * isLoading and the update results are shared with them.
     */
    private val tasksViewModel: PermTasksViewModel by sharedViewModel()


    companion object Factory {

        fun newInstance(task: UserTask): YesNoTaskFragment {

            val fragment = YesNoTaskFragment()

            if (fragment.arguments == null) {
                fragment.arguments = Bundle()
            }

            fragment.arguments?.let {
                it.putParcelable(
                    "fragment.key_user_task",
                    task
                )
            }
            return fragment
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateView(R.layout.fragment_yes_no_task, container)


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // A missing task means no click handlers are attached, so none of the buttons respond.
        requireArguments().getParcelable<UserTask>(
            "fragment.key_user_task"
        )?.let { task ->

            requireView().findViewById<TextView>(ViewIds.tvTitle).text = task.title

            requireView().findViewById<TextView>(ViewIds.tvHeader).text = task.header

            requireView().findViewById<TextView>(ViewIds.tvDescription).text = task.description

            // The navigate icon is reused here as a close button, unlike the confirmation and
            // not-yet-done screens, which hide it.
            requireView().findViewById<ImageView>(ViewIds.imgNavigate)
                .setImageResource(R.drawable.ic_material_close)

            requireView().findViewById<ImageView>(ViewIds.imgNavigate).throttleClick {
                activity?.onBackPressed()
            }

            // Both buttons pass tasksViewModel.isLoading to sequentialActionClick, which ties
            // their clicks to the view model's loading state. The event is logged before the
            // update is requested, so it records the tap even if the update later fails.
            requireView().findViewById<Button>(ViewIds.btnYes).sequentialActionClick(tasksViewModel.isLoading) {
                eventTracker.trackEvent(
                    "T2TTaskUpdated",
                    "title" to task.title,
                    "status" to "Done",
                    "action" to "Yes"
                )
                tasksViewModel.updateTaskStatus(
                    task.id,
                    task.type,
                    TaskStatus.DONE
                )
            }

            requireView().findViewById<Button>(ViewIds.btnNo).sequentialActionClick(tasksViewModel.isLoading) {
                eventTracker.trackEvent(
                    "T2TTaskUpdated",
                    "title" to task.title,
                    "status" to "ToDo",
                    "action" to "No"
                )

                tasksViewModel.onNotYetDoneClicked()


            }

        }
    }

    override fun onDestroyView() = super.onDestroyView()
}
