/*
 * Entry screen that resolves an incoming link through AuthViewModel and then routes to onboarding
 * or the main screen. onCreate attaches observers for every view-model outcome, and onStart logs
 * any link click and starts the Branch session. Each outcome leads to one of three paths: a
 * delayed navigation based on stored preferences, a login with the link's credentials, or a short
 * message followed by finish. The activity's intent and appPreferences (token, user, patient info)
 * are the state these paths read.
 */
package com.elsadex.cadence.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import app.extensions.launchActivity
import app.extensions.showOneButtonAlertDialog
import com.elsadex.cadence.R
import com.elsadex.cadence.model.BoardingMode
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.viewmodel.AuthViewModel
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import io.branch.referral.Branch
import kotlinx.android.synthetic.main.activity_splash.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    private val authViewModel by viewModel<AuthViewModel>()
    private val branchImpl: Branch by inject()
    private val eventTracker: EventTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
        // Every outcome of initBranchSession is handled by one of these observers, so they are
        // attached here, once, before onStart makes the call.
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        // Replacing the stored intent lets the next onStart read the new link's data instead of
        // the one the activity was first launched with.
        this.intent = intent
        super.onNewIntent(intent)
    }

    public override fun onStart() {
        super.onStart()
        // Only intents carrying a data URI are logged, and the activated flag reflects the stored
        // state before this link is processed.
        intent?.data?.toString()?.let {
            val isActivated = appPreferences.isUserAuthenticated()
            eventTracker.logEventWithProperties("MagicLinkClicked", "linkCode" to it, "activated" to isActivated)
        }
        // Runs on every onStart, so the session is started again each time the activity returns to
        // the foreground, with data possibly null.
        authViewModel.initBranchSession(branchImpl, intent?.data, this@SplashActivity)
    }

    private fun navigateAfterDelay() {
        // After 500 ms: with no token the user goes to onboarding; with a token, onboarding only
        // when both user id and patient pid are blank, otherwise MainActivity.
        Handler().postDelayed({
            val clazz =
                if (appPreferences.getToken() != null) {
                    if (appPreferences.getUser().id.isNullOrBlank() && appPreferences.getPatientInfo()?.pid.isNullOrBlank()) {
                        OnboardingActivity::class
                    } else {
                        // Patient info without a userId skips the topic subscription and still opens MainActivity.
                        appPreferences.getPatientInfo()?.userId?.let { userId ->
                            FirebaseMessaging.getInstance().subscribeToTopic(userId)
                        }
                        MainActivity::class
                    }
                } else {
                    OnboardingActivity::class
                }

            launchActivity(clazz)
            finish()
        }, 500)
    }

    /**
     * Both values must be non-empty to attempt a login; if either is missing, the normal
     * stored-state navigation runs instead.
     */
    private fun loginWith(userName: String?, tempPassword: String?) {
        if (!userName.isNullOrEmpty() && !tempPassword.isNullOrEmpty()) {
            // Credentials are saved before login() is called.
            appPreferences.saveCredentials(userName, tempPassword)
            authViewModel.apply {
                activationLinkExpired().observe(this@SplashActivity, Observer {
                    it?.let {
                        eventTracker.logEventWithProperties("MagicLinkError", "context" to "expired link")
                        showOneButtonAlertDialog(R.string.title_activation_link_expired, R.string.msg_activation_link_expired, R.string.lbl_ok) { finish() }
                    }
                })
                loginError().observe(this@SplashActivity, Observer {
                    it?.let {
                        eventTracker.logEventWithProperties("MagicLinkError", "context" to "expired link")
                        showOneButtonAlertDialog(R.string.title_activation_link_expired, R.string.msg_activation_link_expired, R.string.lbl_ok) { finish() }
                    }
                })
                loginToken().observe(this@SplashActivity, Observer {
                    it?.let {
                        // A successful login token sends the user to onboarding with the
                        // MAGIC_LINK mode under the extra_boarding_mode key, and the splash screen
                        // finishes.
                        launchActivity(Intent(this@SplashActivity, OnboardingActivity::class.java)
                            .putExtra("extra_boarding_mode", BoardingMode.MAGIC_LINK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    }
                })
                login()
            }
        } else {
            navigateAfterDelay()
        }
    }

    private fun observeViewModel() {
        authViewModel.apply {
            // Proceed and continue events take the same route, a delayed navigation based on
            // stored preferences.
            proceedEvent().observe(this@SplashActivity, Observer {
                it?.let { navigateAfterDelay() }
            })
            continueEvent().observe(this@SplashActivity, Observer {
                it?.let { navigateAfterDelay() }
            })
            linkError().observe(this@SplashActivity, Observer {
                it?.let {
                    // Reads the current intent, which onNewIntent keeps up to date, so the logged
                    // link matches the one that failed.
                    val linkParameters = intent.data
                    eventTracker.logEventWithProperties("BranchLinkResponse", "response type" to "link error", "linkCode" to linkParameters, "error" to it.localizedMessage)
                    showMessageAndExit(getString(R.string.msg_oops_something_went_wrong))
                }
            })
            validMagicLink().observe(this@SplashActivity, Observer {
                // The pair holds the user and the link parameters, and the user's clientId is used
                // as the login user name.
                it?.let { (user, linkParameters) ->
                    eventTracker.logEventWithProperties("MagicLinkValid", "MagicLinkParameters" to linkParameters)
                    loginWith(user.clientId, user.password)
                }
            })
            invalidMagicLink().observe(this@SplashActivity, Observer {
                it?.let { linkParameters ->
                    eventTracker.logEventWithProperties("MagicLinkInValid", "MagicLinkParameters" to linkParameters)
                    showMessageAndExit(getString(R.string.invalid_activation_link))
                }
            })
            branchInitError().observe(this@SplashActivity, Observer {
                it?.let { (error, linkParameters) ->
                    eventTracker.logEventWithProperties("BranchInitError", "error" to error, "MagicLinkParameters" to linkParameters)
                    showMessageAndExit(getString(R.string.msg_oops_something_went_wrong))
                }
            })
        }
    }

    /**
     * The snackbar is anchored to the progress bar, and the activity finishes 2000 ms later
     * whether or not the message is still showing.
     */
    private fun showMessageAndExit(msg: String) {
        Snackbar.make(progressbar, msg, Snackbar.LENGTH_SHORT).show()

        Handler().postDelayed({
            finish()
        }, TimeUnit.SECONDS.toMillis(2))

    }

}
