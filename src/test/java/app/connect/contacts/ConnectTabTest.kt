/*
 * Drives the main screen's Connect tab through Robolectric after a signed-in launcher start, with
 * the test backend serving the patient's care team. Tests edit the patient's JSON in the backend,
 * before the start or mid-test, to choose what the tab receives. They wait with runUntil for text
 * to show, then check the intents that taps start instead of opening other apps.
 */
package app.connect.contacts

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.BackendTest
import app.runUntil
import app.signedInStart
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.activity.PhoneActivationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The main screen's Connect tab as the signed-in start reaches it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp") // the whole care team in sight
class ConnectTabTest : BackendTest() {

    /**
     * The backend's live record for this patient: edits to it change what the next load returns,
     * and !! fails the test if the seed has no such patient.
     */
    private val patient get() = backend.patient("u-1001")!!

    /** The seed's patient, signed in earlier, started from the launcher; the main screen's Connect item tapped. */
    private fun connectTab(): ActivityController<MainActivity> {
        // Signs in, runs the splash, starts MainActivity with the intent the splash started, then
        // taps the Connect item.
        val main = Robolectric.buildActivity(MainActivity::class.java, signedInStart("jordan.lee@example.com", "temp-4417")).setup()
        main.get().findViewById<View>(R.id.action_connect).performClick()
        return main
    }

    /** The shown text view of the main screen (or of [root]) whose text is [text]. */
    private fun MainActivity.shown(text: String, root: View = window.decorView): TextView? {
        // Depth-first search that skips hidden subtrees and returns the first view whose text
        // matches exactly.
        fun find(view: View): TextView? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(root)
    }

    /** Taps [view] and returns the intent it started. */
    private fun started(view: View, tap: (View) -> Unit = { it.performClick() }): Intent {
        tap(view)
        // The intent is read straight after the tap with no looper run, so the tap must start the
        // activity synchronously; reading it also removes it from the queue.
        return shadowOf(app).nextStartedActivity
    }

    /** Taps the link of a text view, as its link movement does. */
    private val link: (View) -> Unit = { view ->
        val text = (view as TextView).text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(view)
    }

    @Test
    fun theTabListsTheCareTeamWhoseCallAndEmailStartTheDialerAndMail() {
        val main = connectTab().get()
        // Waiting for the first listed name covers the asynchronous load; the other entries are
        // then checked without waiting.
        runUntil { main.shown("Priya Patel") != null }
        listOf("Patient Education Team", "David Chen", "Nurse Coordinator").forEach { assertEquals(it, main.shown(it)?.text) }
        // The attending representative is pinned on top, with her phone and e-mail.
        val other = ComponentName("other.app", "other.app.Main")
        // Registers an activity handling tel and mailto intents, so dial and mail intents resolve
        // in the package manager during the test.
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel") })
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        val call = started(main.shown("3125550123")!!)
        // Comparing action, scheme and scheme-specific part as one list shows all three in a
        // single failure message.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel", "3125550123"), call.run { listOf(action, data?.scheme, data?.schemeSpecificPart) })
        val mail = started(main.shown("maria.santos@example.com")!!)
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto", "maria.santos@example.com"), mail.run { listOf(action, data?.scheme, data?.schemeSpecificPart) })
    }

    @Test
    fun aTappedContactOpensItsDetailsWhoseCallAndEmailStartTheDialerAndMail() {
        val main = connectTab().get()
        runUntil { main.shown("David Chen") != null }
        (main.shown("David Chen")!!.parent.parent.parent as View).performClick()
        // The pager's position label shows the details opened on the tapped contact, the second of
        // three.
        runUntil { main.shown("2 of 3") != null }
        // Searching only under the details pager keeps a matching label in the list behind it from
        // being taken; the label's parent is the shown page.
        val page = main.shown("Pain Physician", main.findViewById(R.id.vpContactDetails))!!.parent as View
        assertEquals("David Chen", page.findViewById<TextView>(R.id.tvContactDetailsName).text.toString())
        // The links of the number and the address: the dialer and mail apps take them.
        assertEquals(Uri.parse("tel:3125550145"), started(page.findViewById(R.id.tvContactDetailsPhone), link).data)
        assertEquals(Uri.parse("mailto:david.chen@example.com"), started(page.findViewById(R.id.tvContactDetailsEmail), link).data)
    }

    @Test
    fun aPatientWithoutContactsGetsOnlyTheEducationTeam() {
        // Removing the patient's assignees before the screen starts makes the load return no care
        // team.
        patient.remove("assignees")
        val main = connectTab().get()
        runUntil { main.shown("Patient Education Team") != null }
        // No representative is pinned and no one is listed: the education team stays alone.
        assertEquals(1, main.findViewById<RecyclerView>(R.id.rvContacts).adapter!!.itemCount)
    }

    @Test
    fun aColdInstallPatientGetsTheNotAuthenticatedStateAndOnceActivatedTheCareTeam() {
        // With no trial dates and the ColdInstall stage, the tab shows its not-authenticated
        // layout instead of the list.
        patient.apply { remove("trialStart"); remove("trialEnd"); addProperty("stage", "ColdInstall") }
        val main = connectTab().get()
        runUntil { main.findViewById<View>(R.id.layoutConnectNotAuthenticated)?.isShown == true }
        // The contacts list is absent from the view hierarchy, not just hidden.
        assertNull(main.findViewById(R.id.rvContacts))
        // The activate button starts phone activation; the test never runs that activity and only
        // returns its result.
        val activation = started(main.findViewById(R.id.btnConnectActivate))
        assertEquals(PhoneActivationActivity::class.java.name, activation.component?.className)
        // The phone verified, the backend has the patient in a clinic's stage.
        patient.addProperty("stage", "Scheduled")
        // Handing RESULT_OK back for the activation intent makes the tab load again, now for a
        // patient in a clinic stage.
        shadowOf(main).receiveResult(activation, Activity.RESULT_OK, null)
        runUntil { main.shown("Priya Patel") != null }
    }

    @Test
    fun aFailedLoadIsShownAndItsRetryLoadsTheList() {
        // The controller is kept, not just the activity, so the test can pause and resume it.
        val main = connectTab()
        runUntil { main.get().shown("Priya Patel") != null }
        // Back from another app the list loads again, while the backend is away.
        backend.stop()
        // Resuming reloads the list; with the backend stopped that load fails and a snackbar with
        // a retry action shows.
        main.pause().resume()
        runUntil { main.get().findViewById<View>(com.google.android.material.R.id.snackbar_action)?.isShown == true }
        // The third assignee gets a new designation while the backend is down, so seeing it after
        // the retry proves the list was fetched again.
        patient["assignees"].asJsonArray[2].asJsonObject.addProperty("repDesignation", "Care Coordinator")
        backend.start()
        main.get().findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        runUntil { main.get().shown("Care Coordinator") != null }
    }
}
