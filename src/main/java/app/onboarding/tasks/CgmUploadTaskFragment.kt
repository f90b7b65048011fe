/*
 * Fills a date task's texts from its UserTask argument and saves the picked day through the shared
 * PermTasksViewModel. Both buttons go through sequentialActionClick with the model's loading
 * state. The not-yet button branches on whether the task already has a date.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseErrorFragment
import app.extensions.getMillisForDate
import app.extensions.inflateView
import app.extensions.sequentialActionClick
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A DATE task: the patient picks its day, and saving stores the date and completes the task.
 * "Not scheduled yet" clears a date already set, or leaves the task to do.
 */
class CgmUploadTaskFragment : BaseErrorFragment() {

    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(R.layout.fragment_date_task, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing task leaves the screen unbound.
        val task = requireArguments().getParcelable<UserTask>("fragment.key_user_task") ?: return
        view.findViewById<TextView>(ViewIds.tvTitle).text = task.title
        view.findViewById<TextView>(ViewIds.tvHeader).text = task.header
        view.findViewById<TextView>(ViewIds.tvDescription).text = task.description
        view.findViewById<ImageView>(ViewIds.imgNavigate).throttleClick { activity?.onBackPressed() }

        val picker = view.findViewById<DatePicker>(ViewIds.dpTaskDate)
        view.findViewById<Button>(ViewIds.btnSave).sequentialActionClick(tasksViewModel.isLoading) {
            // DatePicker months count from 0 and are passed to getMillisForDate as they are; for
            // example, 15 March gives (year, 2, 15).
            val date = getMillisForDate(picker.year, picker.month, picker.dayOfMonth)
            // Saving always sets DONE together with the date in a single call.
            tasksViewModel.updateTaskStatus(task.id, task.type, TaskStatus.DONE, date = date)
        }
        view.findViewById<Button>(ViewIds.btnNotYet).sequentialActionClick(tasksViewModel.isLoading) {
            // The branch uses the task's date from the arguments, not a value fetched again.
            if (task.date != null) tasksViewModel.clearTaskDate(task.id, task.type) else tasksViewModel.onNotYetDoneClicked()
        }
    }

    companion object {
        /**
         * The task is the only argument; onViewCreated returns early without it.
         */
        fun createFragment(task: UserTask) = CgmUploadTaskFragment().apply {
            arguments = Bundle().apply { putParcelable("fragment.key_user_task", task) }
        }
    }
}
