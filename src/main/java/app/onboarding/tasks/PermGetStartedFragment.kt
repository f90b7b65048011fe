/*
 * Inflates a get-started screen and wires its two buttons. The settings button opens
 * SettingsActivity, and the get-started button asks PermTasksViewModel to refresh the
 * journey-started state. The fragment keeps no state of its own. What it does rests on the view
 * model it shares with its host activity.
 */
package app.onboarding.tasks

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.elsadex.cadence.R.id as ViewIds
import app.base.BaseErrorFragment
import app.extensions.inflateView
import app.extensions.launchActivity
import app.extensions.throttleClick
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.SettingsActivity
import com.elsadex.cadence.viewmodel.PermTasksViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class PermGetStartedFragment: BaseErrorFragment() {

    /**
     * Koin resolves this view model in the host activity's scope, so sibling fragments that also
     * use sharedViewModel get this same PermTasksViewModel instance.
     */
    private val tasksViewModel by sharedViewModel<PermTasksViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateView(R.layout.fragment_perm_get_started, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.btnSettings).throttleClick {
            // The intent is launched through the host activity rather than through this fragment.
            requireActivity().launchActivity(Intent(context, SettingsActivity::class.java))
        }

        requireView().findViewById<Button>(ViewIds.btnGetStarted).throttleClick {
            // This handler does not navigate; it only makes the view model call.
            tasksViewModel.refreshJourneyStarted()
        }
    }

    companion object {

        fun newInstance(): PermGetStartedFragment {
            return PermGetStartedFragment()
        }
    }
}
