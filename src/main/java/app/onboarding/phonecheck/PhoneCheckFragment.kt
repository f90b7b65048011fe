/*
 * Wires the phone-entry screen to the activation model shared with the activity. The send button
 * passes the field's text to sendCode. Three LiveData streams drive one shared error label and the
 * send button's enabled state. The terms link goes through the activation model and the privacy
 * link through LicenseViewModel, both activity-scoped.
 */
package app.onboarding.phonecheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.fragment.app.Fragment
import app.extensions.setupPhoneMask
import com.elsadex.cadence.R
import com.elsadex.cadence.viewmodel.LicenseViewModel
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The patient's phone number, to which the backend texts the activation code. */
class PhoneCheckFragment : Fragment() {

    private val activationViewModel: PhoneActivationViewModel by sharedViewModel()
    private val licenseViewModel: LicenseViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_check, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The mask is set up before any listener, so the text read at send time is already shaped
        // by it.
        val phone = view.findViewById<EditText>(R.id.etPhone).apply { setupPhoneMask() }
        val phoneError = view.findViewById<TextView>(R.id.tvPhoneError)
        // Null emissions are ignored and leave the label as it was; a value is shown and the label
        // made visible.
        activationViewModel.phoneError.observe(viewLifecycleOwner, Observer {
            it?.let {
                phoneError.setText(it)
                phoneError.visibility = View.VISIBLE
            }
        })
        // Any non-null general error shows the same fixed message in the label used for phone
        // errors, whatever the error holds.
        activationViewModel.error.observe(viewLifecycleOwner, Observer {
            it?.let {
                phoneError.setText(R.string.msg_activation_failed)
                phoneError.visibility = View.VISIBLE
            }
        })
        activationViewModel.loading.observe(viewLifecycleOwner, Observer {
            // Disabled only while loading is exactly true; null or false enables the button.
            view.findViewById<View>(R.id.btnSendCode).isEnabled = it != true
        })
        view.findViewById<View>(R.id.btnSendCode).setOnClickListener {
            // The label is hidden before each send so that an old error does not stay up while the
            // new request runs.
            phoneError.visibility = View.GONE
            // Passed as the field shows it; nothing here strips the mask.
            activationViewModel.sendCode(phone.text.toString())
        }
        view.findViewById<View>(R.id.btnTermsOfUse).setOnClickListener { activationViewModel.onTermsRequested() }
        view.findViewById<View>(R.id.btnPrivacyPolicy).setOnClickListener { licenseViewModel.requestShowPrivacyPolicy() }
        view.findViewById<View>(R.id.btnClose).setOnClickListener { activationViewModel.dismiss() }
    }
}
