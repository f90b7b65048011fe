/*
 * Shows one onboarding task in a single-fragment layout. The task arrives as a parcelable intent
 * extra. Its status and type pick the first fragment, and live data streams from the Koin-provided
 * view model drive every later screen change. All observers are registered before the first
 * fragment is switched in. When the extra is missing, nothing is observed or shown. The companion
 * builds the intent under the same key that onCreate reads.
 */
package com.elsadex.cadence.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.extensions.addFragment
import app.extensions.switchFragment
import app.onboarding.tasks.ArticleTaskFragment
import app.onboarding.tasks.CgmUploadTaskFragment
import app.onboarding.tasks.ContactRepCompleteFragment
import app.onboarding.tasks.ContactRepFragment
import app.onboarding.tasks.TaskCompletedFragment
import app.onboarding.tasks.TaskConfirmationFragment
import app.onboarding.tasks.TaskConfirmationFragment2
import app.onboarding.tasks.TaskIntroFragment
import app.onboarding.tasks.TaskNotYetDoneFragment
import app.onboarding.tasks.YesNoTaskFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.perm.tasks.TaskStatus
import com.elsadex.cadence.model.perm.tasks.TaskType
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class PermCandidateTaskActivity : BaseActivity() {

    /**
     * Resolved lazily by Koin's viewModel delegate, so the instance is scoped to this activity and
     * is kept across configuration changes.
     */
    private val tasksViewModel: PermTasksViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        // The key must match the one written in createIntent; otherwise the let block is skipped
        // and the layout stays empty.
        intent?.getParcelableExtra<UserTask>("activity.key_user_task")?.let { userTask ->
            tasksViewModel.apply {
                //Perm tasks
                showConfirmation.observe(this@PermCandidateTaskActivity, Observer {
                    it?.let {
                        this@PermCandidateTaskActivity.addFragment(
                            TaskConfirmationFragment2.newInstance(userTask)
                        )
                    }
                })
                // Unlike the confirmation above, this goes through switchFragment rather than
                // addFragment.
                showNotYetDone.observe(this@PermCandidateTaskActivity, Observer {
                    it?.let {
                        this@PermCandidateTaskActivity.switchFragment(
                            TaskNotYetDoneFragment.newInstance(userTask)
                        )
                    }
                })
                // The emitted date is only checked for null; the upload fragment is rebuilt from
                // the original userTask, not from the date.
                showChangeDate.observe(this@PermCandidateTaskActivity, Observer { date ->
                    date?.let {
                        this@PermCandidateTaskActivity.switchFragment(
                            CgmUploadTaskFragment.createFragment(
                                userTask
                            )
                        )
                    }
                })
                // The emitted article is passed along with the task, unlike the initial education
                // path, which passes only the task.
                showArticle.observe(this@PermCandidateTaskActivity, Observer { article ->
                    article?.let {
                        this@PermCandidateTaskActivity.addFragment(
                            ArticleTaskFragment.createFragment(
                                userTask, it
                            )
                        )
                    }
                })
                showEducationConfirmation.observe(this@PermCandidateTaskActivity, Observer {
                    it?.let {
                        // Built from the emitted value instead of the userTask taken from the
                        // intent.
                        this@PermCandidateTaskActivity.addFragment(
                            TaskConfirmationFragment.newInstance(it)
                        )
                    }
                })

                //Contact rep
                contactRepRequested.observe(this@PermCandidateTaskActivity, Observer { requested ->
                    requested?.let {
                        // Opened through addFragment, while the completion screen below uses
                        // switchFragment.
                        this@PermCandidateTaskActivity.addFragment(
                            ContactRepFragment.create(
                                userTask
                            )
                        )
                    }
                })
                contactRepComplete.observe(this@PermCandidateTaskActivity, Observer { completed ->
                    completed?.let {
                        this@PermCandidateTaskActivity.switchFragment(
                            ContactRepCompleteFragment.newInstance()
                        )
                    }
                })

                backToTask.observe(this@PermCandidateTaskActivity, Observer {
                    it?.let {
                        // Pops the top back-stack entry, returning to whatever screen was below
                        // it.
                        supportFragmentManager.popBackStack()
                    }
                })
            }

            val fragment = when (userTask.status) {
                TaskStatus.TODO -> {
                    when (userTask.type) {
                        TaskType.YES_NO -> YesNoTaskFragment.newInstance(
                            userTask
                        )
                        TaskType.DATE -> CgmUploadTaskFragment.createFragment(
                            userTask
                        )
                        TaskType.EDUCATION -> createFragment(userTask)
                    }
                }
                TaskStatus.DONE -> {
                    when (userTask.type) {
                        TaskType.YES_NO -> TaskCompletedFragment.newInstance(
                            userTask
                        )
                        TaskType.DATE -> TaskCompletedFragment.newInstance(
                            userTask
                        )
                        TaskType.EDUCATION -> createFragment(userTask)
                    }
                }
            }

            switchFragment(fragment, false)
        }
    }

    /**
     * Picks the education screen by the number of content keys, with null treated as zero. Exactly
     * one key opens the article directly. Zero keys or, for example, three keys show the intro
     * screen instead.
     */
    private fun createFragment(task: UserTask): Fragment {
        val itemCount = task.contentKeys?.size ?: 0
        return if (itemCount == 1) {
            ArticleTaskFragment.createFragment(task)
        } else {
            TaskIntroFragment.newInstance(task)
        }
    }

    companion object {
        fun start(context: Context, task: UserTask) {
            context.startActivity(createIntent(context, task))
        }

        /**
         * The extra key must stay in sync with the lookup in onCreate. Passing the task through
         * putExtra requires UserTask to be Parcelable.
         */
        fun createIntent(context: Context, task: UserTask): Intent {
            val intent = Intent(context, PermCandidateTaskActivity::class.java)
            intent.putExtra("activity.key_user_task", task)
            return intent
        }
    }
}
