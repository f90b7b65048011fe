/*
 * Drives the two-step acceptance from LicenseViewModel's LiveData. Accepting the terms stores that
 * in the app preferences and swaps in the privacy policy fragment. Accepting the policy stores
 * that too and finishes the activity. A failure shows a generic alert and leaves the current
 * document on screen.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Observer
import app.extensions.switchFragment
import app.license.LicenseAgreementFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.view.CadenceAlertDialog
import com.elsadex.cadence.viewmodel.LicenseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Asks for the terms of service, then the privacy policy; it ends with RESULT_OK once the backend
 * has both acceptances, and with RESULT_CANCELED when left before that.
 */
class LicenseAgreementActivity : BaseActivity() {

    private val licenseViewModel by viewModel<LicenseViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license_agreement)

        licenseViewModel.apply {
            termsOfServiceAccepted.observe(this@LicenseAgreementActivity, Observer {
                it?.let {
                    appPreferences.setTermsOfServiceAccepted(true)
                    switchFragment(LicenseAgreementFragment.newInstance(LicenseAgreementType.PRIVACY_POLICY, true))
                }
            })
            privacyPolicyAccepted.observe(this@LicenseAgreementActivity, Observer {
                it?.let {
                    appPreferences.setPrivacyPolicyAccepted(true)
                    // RESULT_OK is set only here; an activity that finishes without setResult
                    // returns RESULT_CANCELED.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
            error.observe(this@LicenseAgreementActivity, Observer {
                it?.let {
                    CadenceAlertDialog(this@LicenseAgreementActivity)
                        .showFromResources(R.string.msg_generic_error_header, R.string.msg_generic_error, R.string.lbl_dismiss)
                }
            })
        }

        // After recreation, the fragment manager restores the current document itself, so the
        // terms are added only on first start; this also keeps a patient on the privacy policy
        // after a rotation.
        if (savedInstanceState == null) {
            switchFragment(LicenseAgreementFragment.newInstance(LicenseAgreementType.TERMS_OF_SERVICE, true), animate = false)
        }
    }
}
