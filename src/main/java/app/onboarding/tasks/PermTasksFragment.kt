/*
 * Shows the perm-candidate task list from the activity-shared PermTasksViewModel and turns its
 * events into navigation: a task opens the task screen, a contact request opens the contact
 * screen, and an error shows a retry that fetches again. The journey-started flag decides between
 * a child Get started fragment and the list, and tasks are fetched only once that flag is true.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseErrorFragment
import app.extensions.inflateView
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.activity.ContactRepActivity
import com.elsadex.cadence.activity.PermCandidateTaskActivity
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import e.d.a.b.lists.PermTasksAdapter
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The implant candidate's journey, the main screen's first tab in the implant stages: Get started
 * until the journey has started, then its tasks, fetched again each time the tab comes back.
 */
class PermTasksFragment : BaseErrorFragment() {

    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(R.layout.fragment_perm_tasks, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row taps and contact requests go straight to the view model, whose LiveData then drives
        // the navigation observed below.
        val adapter = PermTasksAdapter(tasksViewModel::onTaskClicked, tasksViewModel::onContactRepRequested)
        view.findViewById<RecyclerView>(ViewIds.rvTasks).adapter = adapter
        tasksViewModel.items.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        tasksViewModel.showTask.observe(viewLifecycleOwner, Observer { task ->
            task?.let { PermCandidateTaskActivity.start(requireContext(), it) }
        })
        tasksViewModel.contactRepRequested.observe(viewLifecycleOwner, Observer {
            it?.let { ContactRepActivity.start(requireContext()) }
        })
        // The retry action fetches the tasks again, so a failed load can be repeated from the
        // error itself.
        tasksViewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.let { showError(it) { tasksViewModel.fetchTasks() } }
        })
        tasksViewModel.permCandidateJourneyStarted.observe(viewLifecycleOwner, Observer { started ->
            val getStarted = childFragmentManager.findFragmentById(ViewIds.fraPermGetStarted)
            // A null value counts as not started, the same as false.
            if (started == true) {
                getStarted?.let { childFragmentManager.beginTransaction().remove(it).commit() }
                // Before onResume, which fetches them in any case, the tasks are not fetched twice.
                if (isResumed) tasksViewModel.fetchTasks()
            } else if (getStarted == null) {
                childFragmentManager.beginTransaction().add(ViewIds.fraPermGetStarted, PermGetStartedFragment.newInstance()).commit()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Only a true flag fetches; while the journey has not started, the Get started child is
        // shown instead of tasks.
        if (tasksViewModel.permCandidateJourneyStarted.value == true) tasksViewModel.fetchTasks()
    }
}
