/*
 * Runs the contact-a-rep flow for an optional UserTask carried as an intent extra. onCreate shows
 * ContactRepFragment for that task, then watches PermTasksViewModel so that a non-null
 * contactRepComplete value swaps in the completion fragment.
 */
package com.elsadex.cadence.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.extensions.switchFragment
import app.onboarding.tasks.ContactRepCompleteFragment
import app.onboarding.tasks.ContactRepFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactRepActivity : BaseActivity() {
    companion object ContactRepLauncher {
        /**
         * The task defaults to null, in which case the extra is still written but holds no value.
         */
        fun start(context: Context, task: UserTask? = null) {
            context.startActivity(Intent(context, ContactRepActivity::class.java).apply {
                putExtra(
                    "fragment.key_user_task",
                    task
                )
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_rep)
        switchFragment(ContactRepFragment.create(userTask), addToBackStack = false)

        // Shows the completion screen once the rep has been contacted.
        taskViewModel.contactRepComplete.observe(this, Observer {
            if (it != null) {
                switchFragment(
                    fragment = ContactRepCompleteFragment.newInstance()
                )
            }
        })
    }

    /**
     * A missing extra reads as null.
     */
    private val userTask: UserTask?
        get() = intent?.getParcelableExtra("fragment.key_user_task")

    /**
     * The Koin delegate resolves the view model on first access, so onCreate can use it even
     * though it is declared below.
     */
    private val taskViewModel: PermTasksViewModel by viewModel()
}
