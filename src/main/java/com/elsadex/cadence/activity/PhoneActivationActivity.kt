/*
 * Guides phone-number activation by turning navigation events from PhoneActivationViewModel into
 * fragment swaps and analytics events. The LicenseViewModel's LiveData feeds back into the
 * activation view model: accepting the terms, asking for the privacy policy, and accepting the
 * privacy policy, which reloads the flow. Patient info sets the default check-in reminders, and a
 * dismissal finishes with RESULT_CANCELED. A RESULT_OK reaches the caller either when the
 * cold-install confirmation is shown or when a child activity returns under request code 102.
 */
package com.elsadex.cadence.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.extensions.setDefaultCheckinReminders
import app.extensions.switchFragment
import app.onboarding.phonecheck.ColdInstallConfirmationFragment
import app.onboarding.phonecheck.NoContactsFragment
import app.onboarding.phonecheck.PhoneCheckFragment
import app.onboarding.phonecheck.PhoneRetryFragment
import app.license.LicenseAgreementFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.viewmodel.ColdInstallConfirmation
import com.elsadex.cadence.viewmodel.PrivacyPolicy
import com.elsadex.cadence.viewmodel.PhoneCheck
import com.elsadex.cadence.viewmodel.TermsOfService
import com.elsadex.cadence.viewmodel.LicenseViewModel
import com.elsadex.cadence.viewmodel.NoContacts
import com.elsadex.cadence.viewmodel.PhoneActivationViewEvent
import com.elsadex.cadence.viewmodel.PhoneActivationViewModel
import com.elsadex.cadence.viewmodel.NewCodeRequest
import com.elsadex.cadence.viewmodel.CodeEntry
import kotlin.math.max
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity that walks the patient through activating the app with their phone number.
 */
class PhoneActivationActivity : BaseActivity() {

    private val activationViewModel: PhoneActivationViewModel by viewModel()
    private val licenseViewModel: LicenseViewModel by viewModel()
    private val eventTracker: EventTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_care_card)

        // Each observer ignores null values, so only a non-null emission forwards to the
        // activation view model.
        licenseViewModel.termsOfServiceAccepted.observe(this, Observer {
            it?.let { activationViewModel.onTermsAccepted() }
        })

        licenseViewModel.showPrivacyPolicyRequested.observe(this, Observer {
            it?.let { activationViewModel.onPrivacyPolicyRequested() }
        })

        licenseViewModel.privacyPolicyAccepted.observe(this, Observer {
            // Accepting the privacy policy calls load() again, which restarts the activation flow.
            it?.let { activationViewModel.load() }
        })

        activationViewModel.apply {
            // Every non-null navigation event is sent to analytics before the screen changes, so
            // tracking also sees events that navigate() handles.
            navigation.observe(this@PhoneActivationActivity, Observer {
                it?.let { viewNavigation ->
                    trackEvent(viewNavigation)
                    navigate(viewNavigation)
                }
            })

            // Worked example: trialStart 5,000 ms with now at 3,000 ms gives 5,000; trialStart
            // 1,000 ms with now at 3,000 ms gives 3,000.
            patientInfo.observe(this@PhoneActivationActivity, Observer {
                it?.let { patientInfo ->
                    // Reminders start at the trial start, or now if that is already in the past
                    setDefaultCheckinReminders(
                        appPreferences,
                        max(patientInfo.trialStart, DateFormatter.getNowMillis())
                    )
                }
            })

            dismissed.observe(this@PhoneActivationActivity, Observer {
                it?.let {
                    // The cancelled result tells the launching activity that activation did not
                    // complete.
                    setResult(RESULT_CANCELED)
                    finish()
                }
            })

            // load() runs on every onCreate, including when the activity is recreated.
            load()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 102 with RESULT_OK passes its data back to the caller and closes this
        // activity. Any other result leaves the flow open.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    private fun navigate(viewEvent: PhoneActivationViewEvent) {
        when (viewEvent) {
            // The keyboard is dismissed only when a fragment is already shown, so the first
            // display of PhoneCheckFragment skips it.
            PhoneCheck -> switchFragment(
                PhoneCheckFragment(),
                dismissKeyboard = supportFragmentManager.fragments.size > 0
            )
            CodeEntry -> switchFragment(
                PhoneRetryFragment()
            )
            // A new code request reuses PhoneCheckFragment but leaves dismissKeyboard at whatever
            // default switchFragment uses.
            NewCodeRequest -> switchFragment(
                PhoneCheckFragment()
            )
            // TermsOfService opens the terms of service read-only, with no accept button.
            TermsOfService -> switchFragment(
                LicenseAgreementFragment.newInstance(
                    LicenseAgreementType.TERMS_OF_SERVICE,
                    showAcceptButton = false
                )
            )
            // PrivacyPolicy opens the privacy policy read-only, with no accept button.
            PrivacyPolicy -> switchFragment(
                LicenseAgreementFragment.newInstance(
                    LicenseAgreementType.PRIVACY_POLICY,
                    showAcceptButton = false
                )
            )
            NoContacts -> switchFragment(
                NoContactsFragment()
            )
            is ColdInstallConfirmation -> {
                // RESULT_OK is set before the confirmation screen appears. Any later finish
                // reports success unless another setResult, such as a dismissal's RESULT_CANCELED,
                // replaces it.
                setResult(RESULT_OK)
                switchFragment(
                    ColdInstallConfirmationFragment()
                )
            }
        }
    }

    private fun trackEvent(viewEvent: PhoneActivationViewEvent) {
        // Events not listed here are skipped.
        when (viewEvent) {
            PhoneCheck -> eventTracker.track("SelfActivationStart")
            CodeEntry -> eventTracker.track("SelfActivationSent")
            // The verified event also carries the trial stage from appPreferences as userStage.
            NewCodeRequest -> eventTracker.track("SelfActivationNewCodeRequested")
            is ColdInstallConfirmation -> eventTracker.track(
                "SelfActivationVerified",
                "userStage" to appPreferences.getTrialStage()
            )
            else -> Unit
        }
    }
}
