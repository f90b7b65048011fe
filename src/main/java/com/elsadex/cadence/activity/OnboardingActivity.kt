/*
 * Turns view model events into navigation while the onboarding fragment runs: the auth proceed
 * event opens the main screen, and each license request opens the matching preview. Each observer
 * ignores null values.
 */
package com.elsadex.cadence.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import app.base.OnboardingFragment
import app.extensions.launchActivity
import app.extensions.switchFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.BoardingMode
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.viewmodel.AuthViewModel
import com.elsadex.cadence.viewmodel.LicenseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the onboarding tutorial in the mode of its "extra_boarding_mode" extra (a fresh install
 * without it), opens the legal documents its links ask for, and goes on to the main screen once
 * the new account is set up.
 */
class OnboardingActivity : BaseActivity() {

    private val authViewModel by viewModel<AuthViewModel>()
    private val licenseViewModel by viewModel<LicenseViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        authViewModel.proceedEvent().observe(this, Observer {
            it?.let {
                launchActivity(MainActivity::class)
                // Finishing removes onboarding from the back stack, so pressing back on the main
                // screen does not return here.
                finish()
            }
        })
        licenseViewModel.showTermsOfServiceRequested.observe(this, Observer {
            it?.let { LicenseAgreementPreviewActivity.start(this, LicenseAgreementType.TERMS_OF_SERVICE) }
        })
        licenseViewModel.showPrivacyPolicyRequested.observe(this, Observer {
            it?.let { LicenseAgreementPreviewActivity.start(this, LicenseAgreementType.PRIVACY_POLICY) }
        })

        // This runs only on first start; after recreation, the restored fragment is kept rather
        // than a second one being added.
        if (savedInstanceState == null) {
            // The safe cast means a missing extra, or one of another type, falls back to NORMAL.
            val mode = intent.getSerializableExtra("extra_boarding_mode") as? BoardingMode ?: BoardingMode.NORMAL
            switchFragment(OnboardingFragment.newInstance(mode), animate = false)
        }
    }
}
