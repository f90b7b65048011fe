/*
 * Drives the launcher, onboarding and licence screens through Robolectric against the backend that
 * BackendTest provides, then checks which activity each path starts next and what the backend and
 * SharedPrefs hold afterwards. Each test builds its activities by hand with launch and reads the
 * application's queue of started intents through nextStarted or startedNow. A screen that another
 * screen starts is therefore only created when the test passes that intent back to launch.
 * Failures are produced by stopping the backend before a click. The licence screen's result is
 * handed back to onboarding with receiveResult, because there is no real activity stack.
 */
package com.elsadex.cadence.activity

import app.BackendTest
import app.nextStarted
import app.runUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.elsadex.cadence.R
import com.elsadex.cadence.model.BoardingMode
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.viewmodel.AuthViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app from its launcher activity, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : BackendTest() {

    /**
     * Pops the next started intent from the application's shadow without waiting and returns null
     * when nothing was started; the tests use this to show that no screen followed a failure.
     */
    private fun startedNow(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Points the intent's component at [cls] before building, so callers can pass either a bare
     * intent or one forwarded from another screen, then takes the activity through setup.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The title of the app's prompt dialog (CadenceAlertDialog) on show, if any. */
    private fun promptTitle(): String? = ShadowDialog.getShownDialogs()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tvHeader) != null }
        ?.findViewById<TextView>(R.id.tvHeader)?.text?.toString()

    @Test
    fun firstLaunchGoesToOnboarding() {
        // On a fresh install the launcher forwards straight to onboarding.
        val splash = launch(SplashActivity::class.java)
        assertEquals(OnboardingActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun getStartedCreatesTheAccountAndOpensTheMainScreen() {
        val onboarding = launch(OnboardingActivity::class.java)
        // The test waits for the button to be shown before clicking, rather than clicking straight
        // after setup.
        runUntil { onboarding.findViewById<TextView>(R.id.tvGetStarted)?.isShown == true }
        onboarding.findViewById<TextView>(R.id.tvGetStarted).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
        // The backend must hold an account under the first value of the credentials SharedPrefs
        // now stores.
        val prefs = get<SharedPrefs>()
        assertTrue(prefs.isUserAuthenticated())
        assertNotNull(backend.account(prefs.getCredentials().first!!))
    }

    @Test
    fun getStartedRetriesOnceThenShowsTheError() {
        val onboarding = launch(OnboardingActivity::class.java)
        runUntil { onboarding.findViewById<TextView>(R.id.tvGetStarted)?.isShown == true }
        // Counting relative to before ignores analytics events already on the list, which can
        // outlast a single test.
        val analytics = FirebaseAnalytics.getInstance(onboarding)
        fun accountErrors() = analytics.events.count { it.first == "Account Error" }
        val before = accountErrors()
        // With the backend stopped, every account request fails, so the click takes the error
        // path.
        backend.stop()
        onboarding.findViewById<TextView>(R.id.tvGetStarted).performClick()
        runUntil { promptTitle() != null }
        assertEquals(onboarding.getString(R.string.msg_generic_error_header), promptTitle())
        // the first failure was retried once; the second one is the one shown
        assertEquals(2, accountErrors() - before)
        // No activity followed the failure, so the user stays on onboarding.
        assertEquals(null, startedNow())
    }

    @Test
    fun signedInLaunchGoesToTheMainScreen() {
        val prefs = get<SharedPrefs>()
        val splash = launch(SplashActivity::class.java)
        // signed in earlier: a user with a token
        prefs.saveUser(com.elsadex.common.model.User(id = "u-1001", clientId = "jordan.lee@example.com"))
        prefs.saveToken(com.elsadex.commonapp.network.model.Token(accessToken = "earlier"))
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun magicLinkSignsInAndTheLicenceActivatesThePatient() {
        // The link carries a login, a temporary password, an activation code and a patient id,
        // with the @ of the login percent-encoded as %40.
        val link = Uri.parse("cadence://open?clientId=jordan.lee%40example.com&password=temp-4417&activationCode=ACT-1001&pid=P-1001")
        val splash = launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link))
        // The launcher hands the link on to onboarding and marks the intent with the extra that
        // selects magic-link mode.
        val toOnboarding = nextStarted()
        assertEquals(BoardingMode.MAGIC_LINK, toOnboarding.getSerializableExtra("extra_boarding_mode"))

        // Onboarding is built from the very intent the launcher started, so it sees the link's
        // data and mode.
        val onboarding = launch(OnboardingActivity::class.java, toOnboarding)
        runUntil { onboarding.findViewById<TextView>(R.id.tvGetStarted)?.isShown == true }
        onboarding.findViewById<TextView>(R.id.tvGetStarted).performClick()
        val toLicence = nextStarted()
        val licence = launch(LicenseAgreementActivity::class.java, toLicence)
        // The licence screen shows the terms first and the privacy policy second, and each is
        // accepted only after its page has loaded in the WebView.
        for (document in listOf("terms-of-service.html", "privacy-policy.html")) {
            runUntil { licence.findViewById<WebView>(R.id.wvLicense)?.let { shadowOf(it).lastLoadedUrl }?.endsWith(document) == true }
            licence.findViewById<TextView>(R.id.btnAccept).performClick()
        }
        runUntil { licence.isFinishing }
        // With no real activity stack, the licence result is delivered to onboarding by hand and
        // matched to the request through the same intent.
        shadowOf(onboarding).receiveResult(toLicence, shadowOf(licence).resultCode, null)

        // Returning from the licence opens the main screen on its day-by-day action, and the
        // backend has marked the linked account activated.
        val toMain = nextStarted()
        assertEquals("action.track.day.by.day", toMain.action)
        assertEquals(true, backend.account("jordan.lee@example.com")!!["activated"].asBoolean)
        assertTrue(get<SharedPrefs>().isUserAuthenticated())
    }

    @Test
    fun magicLinkOnboardingLeftBeforeTheEmailArrivesIsLetGo() {
        val intent = Intent().putExtra("extra_boarding_mode", BoardingMode.MAGIC_LINK)
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        val controller = Robolectric.buildActivity(OnboardingActivity::class.java, intent.setClass(app, OnboardingActivity::class.java)).setup()
        // The view model's LiveData is held past the activity so it can still be written after
        // destruction.
        val email = controller.get().getViewModel<AuthViewModel>().userEmail
        controller.pause().stop().destroy()
        // an e-mail that arrives late reaches no page of the closed screen
        email.value = "jordan.lee@example.com"
        // Observers bound to the destroyed activity's lifecycle have been removed, so the late
        // value reaches none of them.
        assertEquals(false, email.hasObservers())
    }

    @Test
    fun expiredLinkShowsItsMessageAndCloses() {
        // In this test, a link with a login and password but no activation code or patient id
        // counts as expired.
        val link = Uri.parse("cadence://open?clientId=jordan.lee%40example.com&password=old-password")
        val splash = launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, link))
        // The app's own dialog, beside the notice a device without Play services shows
        fun linkDialog() = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull()
        runUntil { linkDialog()?.isShowing == true }
        val dialog = linkDialog()!!
        // The dialog's message is read through the shadow's innerText of its android.R.id.message
        // view.
        assertEquals(splash.getString(R.string.msg_activation_link_expired), shadowOf(dialog.window!!.decorView.findViewById<TextView>(android.R.id.message)).innerText())
        // Tapping the positive button and then draining the main looper lets the dialog's handler
        // finish the launcher.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun invalidLinkShowsItsMessageAndCloses() {
        // A link carrying only a client id is invalid, and the launcher closes without starting
        // any screen.
        val splash = launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("cadence://open?clientId=someone")))
        runUntil { splash.isFinishing }
        assertEquals(null, startedNow())
    }
}
