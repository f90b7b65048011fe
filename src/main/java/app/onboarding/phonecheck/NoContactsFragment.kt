/*
 * Inflates the no-contacts screen and routes its close button to the activation view model shared
 * with the activity.
 */
package app.onboarding.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The number was verified, but no clinic's patient has it, so there is no care team to show. */
class NoContactsFragment : Fragment() {

    private val activationViewModel: PhoneActivationViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_no_contacts, container, false).apply {
            // Closing goes through dismiss on the shared model rather than finishing here, so that
            // model decides how the screen ends.
            findViewById<View>(R.id.btnClose).setOnClickListener { activationViewModel.dismiss() }
        }
}
