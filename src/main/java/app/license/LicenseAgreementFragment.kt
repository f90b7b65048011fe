/*
 * Loads one agreement from the app's assets into a WebView, picking the file by type and the
 * context's current locale. The arguments decide whether the accept button appears.
 * LicenseViewModel is scoped to the activity, so every fragment there shares one instance.
 */
package app.license

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.extensions.currentLocale
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.viewmodel.LicenseViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Shows one legal document in the device's language; with the accept button, accepting it goes
 * to the backend through the activity's LicenseViewModel.
 */
class LicenseAgreementFragment : Fragment() {

    private val licenseViewModel: LicenseViewModel by sharedViewModel()

    /**
     * Lazy, so the arguments are read at first use. The cast throws if KEY_TYPE is missing,
     * because null cannot become a non-null LicenseAgreementType.
     */
    private val type by lazy { requireArguments().getSerializable(KEY_TYPE) as LicenseAgreementType }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_license_agreement, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.wvLicense)
            .loadUrl("file:///android_asset/" + type.filePath(requireContext().currentLocale()))
        view.findViewById<Button>(R.id.btnAccept).apply {
            // Hidden when the flag is absent, since getBoolean returns false for a missing key.
            isVisible = requireArguments().getBoolean(KEY_SHOW_ACCEPT)
            setOnClickListener {
                // Each agreement type maps to its own accept call on the shared model.
                when (type) {
                    LicenseAgreementType.TERMS_OF_SERVICE -> licenseViewModel.acceptTermsOfServiceTwo()
                    LicenseAgreementType.PRIVACY_POLICY -> licenseViewModel.acceptPrivacyPolicyTwo()
                }
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "key_type"
        private const val KEY_SHOW_ACCEPT = "key_show_accept"

        fun newInstance(type: LicenseAgreementType, showAcceptButton: Boolean) = LicenseAgreementFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_TYPE, type)
                putBoolean(KEY_SHOW_ACCEPT, showAcceptButton)
            }
        }
    }
}
