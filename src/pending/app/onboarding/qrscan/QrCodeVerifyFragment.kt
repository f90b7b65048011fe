/*
 * Shows the outcome of checking a scanned QR code against patient data held in a view model shared
 * with the host activity. The scanned text arrives through fragment arguments set by newInstance.
 * Once the view exists, the fragment observes loading, patient and error data, then parses the
 * text. A scan with a non-empty pid starts a patient load; otherwise the view model is told the
 * code is wrong. A loaded patient is saved to shared preferences before the correct-code notice,
 * and any error sends a connection-error notice.
 */
package app.onboarding.qrscan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.extensions.inflate
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.QRCodeScan
import com.elsadex.cadence.viewmodel.PatientDetailsViewModel
import kotlinx.android.synthetic.main.fragment_qr_code_verify.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class QrCodeVerifyFragment : BaseErrorFragment() {

    /**
     * Read lazily on first use, so a fragment built without newInstance throws
     * IllegalStateException only when the scan is handled in onViewCreated.
     */
    private val scannedString: String by lazy { arguments?.getString(SCANNED_STRING) ?: throw IllegalStateException("Must provide QR code scanned data") }

    private val patientViewModel: PatientDetailsViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container this returns null and the fragment has no view.
        return container?.inflate(R.layout.fragment_qr_code_verify)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before handleScanResult starts the load.
        with (patientViewModel) {
            isLoading.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    pbProgress.visibility = if (it) View.VISIBLE else View.GONE
                }
            })
            patientInfo.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    sharedPrefs.savePatientInfo(it)
                    notifyQrCodeCorrect()
                }
            })
            error.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    notifyQrCodeConnectionError()
                }
            })
        }

        handleScanResult(scannedString)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadPatient(id: String) {
        patientViewModel.loadPatientInfo(id)
    }

    private fun handleScanResult(result: String) {
        val scan = parseScan(result)
        if (isValidScan(scan)) {
            // Validity is judged on pid, but the lookup uses salesforceId.
            loadPatient(scan.salesforceId)
        }
        else {
            patientViewModel.notifyQrCodeIncorrect()
        }
    }

    // A usable scan holds at least two comma-separated fields; otherwise an empty scan is returned
    private fun parseScan(scanned: String) : QRCodeScan {
        val list = scanned.split(",")
        // For example, "abc" splits into one element and gives the default scan, while "x,y,z"
        // keeps x and y and drops z.
        return if (list.isNotEmpty() && list.size >= 2) {
            QRCodeScan(list[0], list[1])
        }
        else {
            QRCodeScan()
        }
    }

    private fun isValidScan(scan: QRCodeScan): Boolean {
        return scan.pid.isNotEmpty()
    }

    companion object Factory {

        /**
         * This is the only place the scanned-string argument is set.
         */
        fun newInstance(scannedString: String) : QrCodeVerifyFragment {
            val fragment = QrCodeVerifyFragment()
            val bundle = Bundle()
            bundle.putString(SCANNED_STRING, scannedString)
            fragment.arguments = bundle
            return fragment
        }

        private const val SCANNED_STRING = "scanned_string"
    }
}
