/*
 * Shows the completion screen for the single task passed in at creation. newInstance stores the
 * UserTask in the arguments bundle under "fragment.key_user_task", and onViewCreated reads it back
 * to fill the title, a full progress ring and a description chosen by task type. The header is
 * filled later from the shared PermTasksViewModel's name, so it keeps its layout text until that
 * value is non-null. The OK button finishes the hosting activity instead of popping the fragment.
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
import com.elsadex.cadence.R.id as ViewIds
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.SpecificType
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.model.perm.tasks.getSpecificType
import com.elsadex.cadence.view.CircularProgressImageView
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TaskConfirmationFragment2 : BaseErrorFragment() {

    /**
     * sharedViewModel scopes the view model to the host activity, so the name observed here comes
     * from the same instance other fragments of that activity get.
     */
    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    companion object Factory {


        // Use this instead of the constructor, because onViewCreated fills nothing when the bundle
        // lacks the task under this key.
        fun newInstance(task: UserTask): TaskConfirmationFragment2 {

            val fragment = TaskConfirmationFragment2()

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
    ): View = inflateView(R.layout.fragment_task_confirmation, container)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        // A null result skips all view setup, which leaves the layout defaults and an OK button
        // with no click handler.
        requireArguments().getParcelable<UserTask>(
            "fragment.key_user_task"
        )?.let { task ->

            requireView().findViewById<ImageView>(ViewIds.imgNavigate).visibility = View.INVISIBLE

            requireView().findViewById<TextView>(ViewIds.tvTitle).text = task.title

            // 100 shows the task as fully complete.
            requireView().findViewById<CircularProgressImageView>(ViewIds.imgProgress)
                .setProgress(100)

            // Observing with viewLifecycleOwner ties the subscription to the view, so it ends at
            // onDestroyView and is made again when the view is recreated. Null emissions are
            // ignored and keep the last header.
            tasksViewModel.name.observe(viewLifecycleOwner, Observer {
                it?.let {
                    requireView().findViewById<TextView>(ViewIds.tvHeader).text =
                        getString(R.string.lbl_task_complete_title, it)
                }
            })

            // Only the two listed types get a description. Every other type sets the text to
            // empty.
            requireView().findViewById<TextView>(ViewIds.tvDescription).text =
                when (task.getSpecificType()) {
                    SpecificType.INSURANCE_APPROVAL -> getText(R.string.lbl_task_complete_description_insurance)
                    SpecificType.SURGICAL_CONSULTATION -> getText(R.string.lbl_task_complete_description_consultation)
                    else -> ""
                }

            requireView().findViewById<Button>(ViewIds.btnOkay).throttleClick {
                requireActivity().finish()
            }

        }
    }


    override fun onDestroyView() = super.onDestroyView()

}
