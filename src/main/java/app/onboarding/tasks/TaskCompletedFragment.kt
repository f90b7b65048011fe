/*
 * Shows the completed state of one UserTask, read from the arguments under
 * "fragment.key_user_task". It sets the title, fills the progress ring, and sets the status and
 * description according to the task type. Build it with newInstance: requireArguments throws if no
 * bundle was set, and a bundle without the task skips all binding. DATE tasks also get a
 * change-date action that is passed to the view model shared with the host activity, while
 * EDUCATION tasks only raise an error through showError.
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
import app.extensions.formatDisplayDate
import app.extensions.inflateView
import app.extensions.sequentialActionClick
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.TaskType
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.view.CircularProgressImageView
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TaskCompletedFragment : BaseErrorFragment() {

    private val tasksViewModel by sharedViewModel<PermTasksViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateView(R.layout.fragment_task_completed, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the parcelable is missing, the whole block is skipped, so no text is set and btnOkay
        // gets no click handler.
        requireArguments().getParcelable<UserTask>("fragment.key_user_task")?.let { task ->

            // Hide nav arrow
            requireView().findViewById<ImageView>(ViewIds.imgNavigate).visibility = View.INVISIBLE

            // Update title, progress, change date
            requireView().findViewById<TextView>(ViewIds.tvTitle).text = task.title
            // The ring is always drawn full, whatever the task data says.
            requireView().findViewById<CircularProgressImageView>(ViewIds.imgProgress).setProgress(100)
            // Hidden for every type first; only the DATE branch shows it again.
            requireView().findViewById<TextView>(ViewIds.tvChangeDate).visibility = View.GONE

            when (task.type) {
                TaskType.YES_NO -> {
                    requireView().findViewById<TextView>(ViewIds.tvStatus).setText(R.string.lbl_completed)
                    // When taskUpdatedDate is null the expression is null, and the TextView shows
                    // empty text.
                    requireView().findViewById<TextView>(ViewIds.tvDescription).text =
                            task.taskUpdatedDate?.time?.formatDisplayDate(requireContext())
                }

                TaskType.DATE -> {
                    requireView().findViewById<TextView>(ViewIds.tvStatus).setText(R.string.lbl_scheduled)
                    requireView().findViewById<TextView>(ViewIds.tvDescription).text =
                            task.date?.time?.formatDisplayDate(requireContext())

                    // Show the change date action, guarded by the loading state
                    requireView().findViewById<TextView>(ViewIds.tvChangeDate).apply {
                        visibility = View.VISIBLE

                        // The click only forwards the request; picking and saving a new date is
                        // left to the view model.
                        sequentialActionClick(tasksViewModel.isLoading) {
                            tasksViewModel.onChangeDateRequested()
                        }
                    }
                }

                // For this type the status and description keep their layout defaults and only the
                // error is shown.
                TaskType.EDUCATION -> showError("Not implemented yet...")

                else -> {
                }
            }

            // Close button
            requireView().findViewById<Button>(ViewIds.btnOkay).throttleClick {
                // activity is null once the fragment is detached, and then the click does nothing.
                activity?.onBackPressed()
            }
        }
    }

    companion object {

        fun newInstance(task: UserTask): TaskCompletedFragment {

            return TaskCompletedFragment().apply {
                // A freshly built fragment has no arguments, so a bundle is created; an existing
                // one would be kept and added to.
                if (arguments == null) {
                    arguments = Bundle()
                }
                // This key must match the string read in onViewCreated, or the screen binds
                // nothing.
                arguments?.putParcelable("fragment.key_user_task", task)
            }
        }
    }
}
