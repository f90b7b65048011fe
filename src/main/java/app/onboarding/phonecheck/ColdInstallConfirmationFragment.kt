/*
 * Builds the confirmation screen once in onCreateView, greeting the patient by the first name held
 * in the activation view model shared with the activity.
 */
package app.onboarding.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The patient is activated; the activity's result is already OK, so Done only closes it. */
class ColdInstallConfirmationFragment : Fragment() {

    /**
     * Shared with the activity, so this is the same instance earlier activation screens filled in.
     */
    private val activationViewModel: PhoneActivationViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cold_install_confirmation, container, false).apply {
            // Read once when the view is made, not observed. A name that arrives later is not
            // shown, and a missing one gives an empty name.
            findViewById<TextView>(R.id.tvConfirmationTitle).text =
                getString(R.string.msg_activation_confirmed, activationViewModel.patientInfo.value?.firstName.orEmpty())
            findViewById<View>(R.id.btnDone).setOnClickListener { requireActivity().finish() }
        }
}
