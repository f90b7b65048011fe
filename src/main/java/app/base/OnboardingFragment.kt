/*
 * Runs the onboarding screen: a swipeable tutorial pager with tab indicators, and a get-started
 * button that drives account setup through an AuthViewModel shared with the activity. The boarding
 * mode read from the fragment arguments picks one of two flows once the tutorial is built. The
 * standard flow creates an account from a generated device id and request id, and retries once on
 * error. The magic-link flow opens the license agreement screen first; after acceptance it chains
 * send-link, activation, timezone update and user fetch through nested LiveData observers, then
 * launches MainActivity. The loading and idle states switch the progress bar and the button
 * together, and the steps are reported to the event tracker.
 */
package app.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.extensions.formatDate
import app.extensions.launchActivity
import app.extensions.showErrorSnackbarText
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.LicenseAgreementActivity
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.model.BoardingMode
import com.elsadex.cadence.model.GenericError
import com.elsadex.cadence.model.NoNetworkError
import com.elsadex.cadence.model.ServerError
import com.elsadex.cadence.model.errorType
import com.elsadex.cadence.model.response.userinfo.TrialState
import com.elsadex.cadence.model.response.userinfo.trialState
import com.elsadex.cadence.view.CadenceAlertDialog
import com.elsadex.cadence.viewmodel.AuthViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.util.UUID
import kotlinx.android.synthetic.main.fragment_onboarding.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OnboardingFragment : BaseErrorFragment() {

    /**
     * Lazy, so the dialog is built on first use, when the fragment is attached and activity is
     * non-null.
     */
    private val cadenceAlertDialog by lazy { CadenceAlertDialog(activity) }
    private val authViewModel by sharedViewModel<AuthViewModel>()
    private val mixpanelAPI: MixpanelAPI by inject()
    /**
     * A getter rather than a stored value, so each use reads eventTracker from the base class at
     * that moment.
     */
    private val tracker get() = eventTracker

    private val boardingMode by lazy {
        // Falls back to NORMAL when there are no arguments or the key is absent. The result is
        // typed as Serializable, so the checks below match it by equality against the enum
        // constants.
        arguments?.getSerializable(EXTRA_BOARDING_MODE) ?: BoardingMode.NORMAL
    }

    /**
     * Starts true and is cleared by the first account error, so the standard flow retries
     * automatically only once per fragment instance. Nothing sets it back to true.
     */
    private var retry = true
    /**
     * Zero-based position of the visible tutorial page; analytics report it plus one.
     */
    private var currentTutorialPageIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_onboarding,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tutorial is set up first. In magic-link mode that step also calls startMagicLink,
        // and the flow's observers attach right after it.
        setupTutorial()

        when (boardingMode) {
            BoardingMode.MAGIC_LINK -> setupMagicLinkFlow()
            else -> setupStandardFlow()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("HardwareIds")
    private fun generateDeviceId() : String {
        // When ANDROID_ID comes back null or empty, a random UUID is used instead, so in that case
        // the id differs on every call.
        val androidId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceId = if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
        val timestamp = System.currentTimeMillis().formatDate("yyyyMMddHHmmss")
        // For an ANDROID_ID of "a1b2", the result is "a1b2-" followed by 14 digits: year, month,
        // day, hour, minute and second of the call.
        return "$deviceId-$timestamp"
    }

    /**
     * Counterpart of showLoadingState. Re-enabling the button is the only way the user can submit
     * again.
     */
    private fun showIdleState() {
        pbProgress.visibility = View.GONE
        tvGetStarted.isEnabled = true
    }
    /**
     * Disables the button while a request runs, so repeated taps cannot start parallel
     * submissions.
     */
    private fun showLoadingState() {
        pbProgress.visibility = View.VISIBLE
        tvGetStarted.isEnabled = false
    }

    /**
     * Returns the screen to idle, then hands the next step to the view model.
     */
    private fun onAccountCreated() {
        showIdleState()
        authViewModel.completeAccountSetup()
    }

    /**
     * Each call, the retry included, builds a new device id (its timestamp moves on) and a new
     * random request id.
     */
    private fun submitAccount() {
        showLoadingState()
        val deviceId = generateDeviceId()
        val requestId = UUID.randomUUID().toString()
        authViewModel.createAccount(deviceId, requestId)
    }

    /**
     * ServerError shows the server's own error text, and uses error_unknown when the server gave
     * no message. Network and generic errors use fixed string resources.
     */
    private fun showError(throwable: Throwable) {
        with(cadenceAlertDialog) {
            when(val errorType = throwable.errorType) {
                is NoNetworkError -> showFromResources(R.string.header_network_error, R.string.msg_network_error, R.string.lbl_dismiss)
                is GenericError-> showFromResources(R.string.msg_generic_error_header, R.string.msg_generic_error, R.string.lbl_dismiss)
                is ServerError -> showWithText(errorType.error, errorType.message ?: getString(R.string.error_unknown), R.string.lbl_dismiss)
            }
        }
    }

    private fun setupStandardFlow() {
        authViewModel.apply {
            accountTokenReceived.observe(viewLifecycleOwner, Observer { it?.run { onAccountCreated() } })
            accountCreated.observe(viewLifecycleOwner,Observer { it?.run { onAccountCreated() } })
            accountCreateFailed.observe(viewLifecycleOwner, Observer {it?.run { onAccountCreated() }})
            userLoaded.observe(viewLifecycleOwner, Observer {
                it?.run {
                    // identify runs only for a non-null id, but "Account Success" is tracked even
                    // when id is null.
                    this.id?.let { tracker.identify(it) }
                    tracker.track("Account Success", "accountId" to id)
                    completeUserSetup()
                }
            })
            accountErrorInfo.observe(viewLifecycleOwner, Observer {
                it?.run {
                    // Tracked for every error, including the first one that is retried silently.
                    tracker.track("Account Error", "clientUdid" to clientUdid, "serverError" to serverError)
                    // First failure retries once; a second one is shown to the user
                    if (retry) {
                        retry = false
                        submitAccount()
                    } else {
                        showIdleState()
                        showError(serverError)
                    }
                }
            })
        }

        tvGetStarted.setOnClickListener {
            // Reports the page as 1-based: on the third tutorial page, index 2, this sends screen
            // 3.
            tracker.track("Account Create", "screen" to currentTutorialPageIndex+1)
            submitAccount()
        }
    }

    private fun setupMagicLinkFlow() {
        authViewModel.apply {
            // Each step attaches its result and error observers before starting its own request
            // (sendMagicLink, activatePatient, updatePatientTimezone, fetchUser), so every request
            // already has a listener when it runs.
            magicLinkActivated.observe(viewLifecycleOwner, Observer {
                it?.run {
                    activationCompleted.observe(viewLifecycleOwner, Observer {
                        it?.run {
                            tokenReceived.observe(viewLifecycleOwner, Observer {
                                it?.run {
                                    patientInfoLoaded.observe(viewLifecycleOwner, Observer {
                                        it?.let { patientInfo ->
                                            sharedPrefs.savePatientInfo(patientInfo)
                                            userFetched.observe(viewLifecycleOwner, Observer {
                                                it?.run {
                                                    sharedPrefs.saveUser(this)
                                                    tracker.setPatientProfile(patientInfo)
                                                    tracker.track("Account Success", "accountId" to id)
                                                    tracker.track("Account Activated", "accountActivatedVia" to "MagicLink")
                                                    // The user is marked authenticated only after the
                                                    // user record itself has been saved.
                                                    sharedPrefs.setUserAuthenticated(true)
                                                    showIdleState()
                                                    activity?.run {
                                                        // EARLY_BIRD and DAY_ZERO open MainActivity with the
                                                        // overview action; every other trial state opens the
                                                        // day-by-day action.
                                                        when (patientInfo.trialState) {
                                                            TrialState.EARLY_BIRD, TrialState.DAY_ZERO -> launchActivity(Intent("action.track.overview", null, this, MainActivity::class.java))
                                                            else ->  launchActivity(Intent("action.track.day.by.day", null, this, MainActivity::class.java))
                                                        }
                                                        // Finishing the host activity keeps back navigation
                                                        // from returning to onboarding.
                                                        finish()
                                                    }
                                                }
                                            })
                                            userFetchError.observe(viewLifecycleOwner, Observer {
                                                it?.apply {
                                                    // Every error handler in this chain offers the same
                                                    // sign-in-again snackbar, and its action repeats
                                                    // only the failed request.
                                                    tracker.track("MagicLinkError", "context" to "fetch user", "error" to localizedMessage)
                                                    showErrorSnackbarText(getString(R.string.msg_sign_in_again), action = {fetchUser()})
                                                }
                                            })
                                            fetchUser()
                                        }
                                    })
                                    timezoneUpdateError.observe(viewLifecycleOwner, Observer {
                                        it?.apply {
                                            tracker.track("MagicLinkError", "context" to "update patient timezone", "error" to localizedMessage)
                                            // Retries with updatePatientTimezone, the request
                                            // started by this step.
                                            showErrorSnackbarText(getString(R.string.msg_sign_in_again), action = {updatePatientTimezone()})
                                        }
                                    })
                                    updatePatientTimezone()
                                }
                            })
                            activatePatientError.observe(viewLifecycleOwner, Observer {
                                it?.apply {
                                    tracker.track("MagicLinkError", "context" to "activate patient", "error" to localizedMessage)
                                    showErrorSnackbarText(getString(R.string.msg_sign_in_again), action = {activatePatient()})
                                }
                            })
                            activatePatient()
                        }
                    })
                    changePasswordError.observe(viewLifecycleOwner, Observer {
                        it?.apply {
                            tracker.track("MagicLinkError", "context" to "change password", "error" to localizedMessage)
                            showErrorSnackbarText(getString(R.string.msg_sign_in_again), action = {sendMagicLink()})
                        }
                    })
                    // Loading is shown again here because onActivityResult set the screen to idle
                    // when the agreement screen closed.
                    showLoadingState()
                    sendMagicLink()
                }
            })
        }

        tvGetStarted.setOnClickListener {
            showLoadingState()
            tracker.track("Account Create", "screen" to currentTutorialPageIndex+1)
            // Both acceptances are cleared before the agreement screen opens, so the user must
            // accept them again on every attempt.
            sharedPrefs.setPrivacyPolicyAccepted(false)
            sharedPrefs.setTermsOfServiceAccepted(false)
            // Request code 101 is the value onActivityResult matches to recognise this result.
            startActivityForResult(Intent(requireContext(),LicenseAgreementActivity::class.java), 101)
        }
    }

    private fun setupTutorial() {
        // The adapter is tied to this fragment, so the tutorial pages live as its child fragments.
        val adapter = TutorialPagerAdapter(this)
        if (boardingMode == BoardingMode.NORMAL) {
            adapter.addFragments(
                OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_1, getString(R.string.msg_onboarding_tutorial_1)),
                OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_2, getString(R.string.msg_onboarding_tutorial_2)),
                OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_3, getString(R.string.msg_onboarding_tutorial_3)),
                OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_4, getString(R.string.msg_onboarding_tutorial_4))
            )
        } else {
            // The first page needs the user's e-mail, so the pages are added once it arrives
            authViewModel.userEmail.observe(viewLifecycleOwner, object: Observer<String> {
                override fun onChanged(it: String?) {
                    adapter.addFragments(
                        OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_1, getString(R.string.msg_onboarding_tutorial_1_magic_link_activation, it)),
                        OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_2, getString(R.string.msg_onboarding_tutorial_2)),
                        OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_3, getString(R.string.msg_onboarding_tutorial_3)),
                        OnboardingTutorialFragment.newInstance(R.drawable.ic_onboarding_tutorial_4, getString(R.string.msg_onboarding_tutorial_4))
                    )
                    // The observer removes itself after the first e-mail, so the pages are added
                    // once. Later e-mail values do not add a second set.
                    authViewModel.userEmail.removeObserver(this)
                }
            })
            authViewModel.startMagicLink()
        }

        // The page callback keeps currentTutorialPageIndex in step with the pager, so get-started
        // events report the page being shown.
        vpTutorial.apply {
            this.adapter = adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentTutorialPageIndex = position
                    tracker.track("Tutorial Viewed", "screen" to position+1)
                }
            })
        }
        // Links the tab indicators to the pager pages; the strategy leaves each tab unlabelled.
        TabLayoutMediator(tab_layout, vpTutorial, TutorialTabConfigurator).attach()
        tvGetStarted.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            101 -> {
                // Idle for both outcomes. Only RESULT_OK moves on through the view model; any
                // other result, such as cancelling, clears the stored acceptance and leaves the
                // user on this screen.
                showIdleState()
                if (resultCode == Activity.RESULT_OK) {
                    authViewModel.onLicenseAccepted()
                } else {
                    sharedPrefs.clearLicenseAcceptance()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Holds a growing list of page fragments; the pager asks it for a count and for the fragment
     * at each position.
     */
    private inner class TutorialPagerAdapter(fragment: Fragment)  : FragmentStateAdapter(fragment) {
        private val fragments = arrayListOf<Fragment>()
        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int) = fragments[position]

        /**
         * Appends in the given order and refreshes the whole pager. Duplicates are not filtered
         * out.
         */
        fun addFragments(vararg fragment: Fragment) {
            fragments.addAll(fragment)
            notifyDataSetChanged()
        }

    }

    private object TutorialTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            // Tabs only mark the current page; nothing to set up
        }
    }

    companion object {
        private const val EXTRA_BOARDING_MODE : String = "extra_boarding_mode"
        fun newInstance(boardingMode: BoardingMode): OnboardingFragment {
            // Reuses the arguments bundle if one already exists, so earlier extras are kept
            // alongside the boarding mode.
            return OnboardingFragment().apply { arguments = (arguments ?: Bundle()).apply {
                putSerializable(EXTRA_BOARDING_MODE, boardingMode)
            } }
        }
    }
}
