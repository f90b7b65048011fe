/*
 * Runs code entry. The header shows the masked number held by the shared activation model, and
 * each of six fields accepts one character. A full code reported by DigitCodeInputView goes to
 * verifyCode. A code error clears the fields and shows its message; a general error only shows a
 * fixed message.
 */
package app.onboarding.phonecheck

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.extensions.maskPhone
import com.elsadex.cadence.R
import com.elsadex.cadence.view.AlphanumericFilter
import com.elsadex.cadence.view.DigitCodeInputView
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** The code texted to the patient's number, entered one character a field; a refused code can be entered again. */
class PhoneRetryFragment : Fragment() {

    private val activationViewModel: PhoneActivationViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_retry, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null phone becomes an empty string before masking.
        view.findViewById<TextView>(R.id.tvCodeSent).text =
            getString(R.string.msg_code_sent, activationViewModel.phone.orEmpty().maskPhone())
        val codeInput = view.findViewById<DigitCodeInputView>(R.id.digitCodeInput)
        listOf(R.id.etKeyDigit1, R.id.etKeyDigit2, R.id.etKeyDigit3, R.id.etKeyDigit4, R.id.etKeyDigit5, R.id.etKeyDigit6)
            .forEach { codeInput.findViewById<EditText>(it).filters = arrayOf(AlphanumericFilter(), InputFilter.LengthFilter(1)) }
        codeInput.codeEnteredListener = object : DigitCodeInputView.CodeEnteredListener {
            override fun onCodeEntered(digitCode: String) {
                activationViewModel.verifyCode(digitCode)
            }
        }
        activationViewModel.codeError.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Cleared before the error is set, so the message appears over empty fields ready
                // for a new try.
                codeInput.clearAllFields()
                // codeError carries a string resource id, which getString turns into text.
                codeInput.setError(getString(it))
            }
        })
        activationViewModel.error.observe(viewLifecycleOwner, Observer {
            // Unlike codeError, this keeps what was typed.
            it?.let { codeInput.setError(getString(R.string.msg_activation_failed)) }
        })
        // Asking for a new code changes nothing on this screen; any response has to come through
        // the observed LiveData.
        view.findViewById<View>(R.id.btnNewCode).setOnClickListener { activationViewModel.requestNewCode() }
    }
}
