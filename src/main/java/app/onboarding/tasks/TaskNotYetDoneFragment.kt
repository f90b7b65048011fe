/*
 * Shows a fixed "not yet done" screen for the UserTask given to newInstance, which is stored in
 * the arguments bundle and read back in onViewCreated. Only the task title is bound. The
 * navigation icon is hidden, so the OK button, which finishes the hosting activity, is the exit
 * the layout offers.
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
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.UserTask

class TaskNotYetDoneFragment : BaseErrorFragment() {

    private fun finishActivity() {
        requireActivity().finish()
    }

    companion object Factory {

        /**
         * The key written here must match the one read in onViewCreated. Without it the screen
         * shows no title and OK does nothing.
         */
        fun newInstance(task: UserTask): TaskNotYetDoneFragment {

            val fragment = TaskNotYetDoneFragment()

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
    ): View = inflateView(R.layout.fragment_task_not_yet_done, container)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        requireArguments().getParcelable<UserTask>(
            "fragment.key_user_task"
        )?.let { task ->

            requireView().findViewById<TextView>(ViewIds.tvTitle).text = task.title

            // INVISIBLE keeps the icon's space in the layout, so the title does not shift the way
            // it would with GONE.
            requireView().findViewById<ImageView>(ViewIds.imgNavigate).visibility = View.INVISIBLE

            requireView().findViewById<Button>(ViewIds.btnOkay).throttleClick {
                finishActivity()
            }

        }


    }


    override fun onDestroyView() = super.onDestroyView()

}
