/*
 * Sends the patient's typed message to the representative through the PermTasksViewModel that this
 * fragment shares with its host activity, so the activity, not this fragment, reacts to the send.
 * The screen title comes from an optional task that create() puts in the arguments.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.sequentialActionClick
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The patient's message to the representative, sent through the shared view model, whose
 * completion the host activity shows. A task, when given, titles the screen.
 */
class ContactRepFragment : BaseErrorFragment() {

    private val tasksViewModel: PermTasksViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateView(R.layout.fragment_contact_rep, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key must match the one create() writes. A null task leaves the layout's own title. A
        // fragment built without create() has no arguments, so requireArguments() throws.
        requireArguments().getParcelable<UserTask>("fragment.key_user_task")?.let { task ->
            view.findViewById<TextView>(ViewIds.tvTitle).text = task.title
        }
        view.findViewById<ImageView>(ViewIds.imgNavigate).throttleClick { activity?.onBackPressed() }
        // The text is read when the button is tapped, not when the view is built, so it carries
        // whatever the patient typed last; an empty field is sent as an empty string.
        view.findViewById<Button>(ViewIds.btnSend).sequentialActionClick(tasksViewModel.isLoading) {
            tasksViewModel.onContactRepSendMessage(view.findViewById<EditText>(ViewIds.etMessage).text.toString())
        }
    }

    companion object {
        fun create(task: UserTask?) = ContactRepFragment().apply {
            arguments = Bundle().apply { putParcelable("fragment.key_user_task", task) }
        }
    }
}
