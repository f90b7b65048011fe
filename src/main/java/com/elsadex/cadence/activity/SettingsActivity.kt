/*
 * Hosts ReminderSettingsFragment and turns LicenseViewModel events into previews: a non-null
 * showTermsOfServiceRequested value opens the terms of service, and a non-null licenseDeclined
 * value opens the privacy policy.
 */
package com.elsadex.cadence.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import app.extensions.switchFragment
import app.onboarding.wearables.ReminderSettingsFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.viewmodel.LicenseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The settings screen, opened from the tracking home: the check-in reminder times, the legal
 * documents its links ask for, feedback and the app version.
 */
class SettingsActivity : BaseActivity() {

    private val licenseViewModel by viewModel<LicenseViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        licenseViewModel.showTermsOfServiceRequested.observe(this, Observer {
            it?.let { LicenseAgreementPreviewActivity.start(this, LicenseAgreementType.TERMS_OF_SERVICE) }
        })
        licenseViewModel.licenseDeclined.observe(this, Observer {
            it?.let { LicenseAgreementPreviewActivity.start(this, LicenseAgreementType.PRIVACY_POLICY) }
        })

        // Added only on first start; after recreation the restored fragment stays, so the
        // observers above are set up again but the screen is not stacked twice.
        if (savedInstanceState == null) {
            switchFragment(ReminderSettingsFragment(), animate = false)
        }
    }
}
