/*
 * Drives the app from a signed-in launcher start into MainActivity and checks the tracking home
 * against the backend's seeded patient. Each test first rewrites that patient's trial dates with
 * trialOn. It then builds the main screen through signedInStart and polls the UI with runUntil,
 * because loading and binding finish asynchronously. The MainActivity extensions find the resumed
 * overview fragment, search its list for exact text, scroll and tap rows, and fill the text input
 * overlay. They only work once the trial fragment and its summary list are attached. Some tests
 * read the backend or SharedPrefs afterwards to confirm what the app stored.
 */
package com.elsadex.cadence.fragment.tracking

import app.BackendTest
import app.nextStarted
import app.runUntil
import app.signedInStart
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.activity.TherapyUploadPromptActivity
import com.elsadex.cadence.model.tracking.TherapyUploadStatus
import com.elsadex.cadence.util.SharedPrefs
import com.garteren.library.android.ipg.activity.IpgActivity
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tracking home as the signed-in start reaches it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class TrackingHomeTest : BackendTest() {

    /** The seed's patient, on [day] of a trial of [length] days, in this device's zone. */
    private fun trialOn(day: Int, length: Int) {
        // The start is the current time moved to the 12 o'clock hour, then back day calendar days.
        // For day = 3 that is about noon three days ago, so adding whole days lands far from any
        // midnight.
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            add(Calendar.DATE, -day)
        }.timeInMillis
        val zone = TimeZone.getDefault().id
        // The patient is changed in place and the !! requires the seed to contain u-1001.
        // addProperty replaces any value the seed already had.
        backend.patient("u-1001")!!.apply {
            addProperty("trialStart", start)
            // The end is length whole days of 86,400,000 ms after the start; for length = 7 that
            // adds 604,800,000 ms. Day one is exactly one day after the start.
            addProperty("trialEnd", start + length * 86_400_000L)
            addProperty("trialDayOne", start + 86_400_000L)
            // All three zone fields get the device's default zone, so the app's day arithmetic
            // uses the same zone as the Calendar above.
            listOf("trialStartTZ", "trialEndTZ", "patientTZ").forEach { addProperty(it, zone) }
        }
    }


    /** Signed in earlier (credentials, token, user), then started from the launcher: the main screen it opens. */
    private fun signedInStart(beforeMain: () -> Unit = {}): MainActivity {
        // The shared sign-in helper returns the Intent the launcher started. Checking its target
        // confirms that sign-in leads straight to MainActivity.
        val started = signedInStart("jordan.lee@example.com", "temp-4417")
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // beforeMain runs after sign-in but before MainActivity exists, so a test can change the
        // backend before the first load, as the failed-load test does by stopping it.
        beforeMain()
        // The activity is built from the launcher's own Intent, so its extras reach MainActivity,
        // and setup() drives it to resumed.
        return Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
    }

    /**
     * Null until a TrackingSummaryFragment inside the TrialTrackingFragment's child manager is
     * resumed, for example while the pager still shows the other page. runUntil loops on that.
     */
    private fun MainActivity.overview(): TrackingSummaryFragment? =
        supportFragmentManager.fragments.filterIsInstance<TrialTrackingFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<TrackingSummaryFragment>()?.firstOrNull { it.isResumed }

    /** The overview's row (or a view in it) whose text is [text]. */
    private fun MainActivity.rowText(text: String): Boolean {
        val list = findViewById<RecyclerView>(R.id.rvTrackingSummary)
        // find walks the view tree depth-first and needs the whole text to be equal, so a partial
        // or differently spaced string does not match.
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
            (view is android.view.ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        // Only rows currently attached as RecyclerView children are searched, so text on rows
        // scrolled out of view is not found.
        return (0 until list.childCount).any { find(list.getChildAt(it)) }
    }

    /** Scrolls the overview to the row holding the view [id] and taps it. */
    private fun MainActivity.tapRow(id: Int) {
        val list = findViewById<RecyclerView>(R.id.rvTrackingSummary)
        // Each pass clicks the first shown view with this id among the attached rows and returns
        // performClick's result. When none is shown, it scrolls 200 px down and returns false so
        // runUntil tries again.
        runUntil {
            (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it?.isShown == true }
                ?.performClick() ?: run { list.scrollBy(0, 200); false }
        }
    }

    /**
     * Waits for the overlay, types the text and taps Save. The text only reaches the backend if
     * Save accepts it as changed.
     */
    private fun MainActivity.enterText(text: String) {
        val input = findViewById<View>(R.id.textInputView)
        runUntil { input.isShown }
        input.findViewById<EditText>(R.id.etTextInput).setText(text)
        input.findViewById<View>(R.id.btnTextInputSave).performClick()
    }

    @Test
    fun signedInStartOpensTheTrackingHomeAndItsOverview() {
        // Day 3 of a 7-day trial is mid-trial, where the home starts on the first pager page.
        trialOn(day = 3, length = 7)
        val main = signedInStart()
        val pager = main.findViewById<ViewPager2>(R.id.vpTracking)
        runUntil { pager.isShown && pager.adapter != null }
        // Mid-trial the home opens on the day-by-day page; its other tab is the overview.
        assertEquals(0, pager.currentItem)
        // The wait passes only once a resumed overview exists and its list shows the Day 1 row.
        main.findViewById<TabLayout>(R.id.tabLayoutTrack).getTabAt(1)!!.select()
        runUntil { main.overview() != null && main.rowText("Day 1") }
    }

    @Test
    fun aPatientWithoutATrialIsPointedToConnect() {
        // With both trial dates removed the patient has no trial. The test expects the
        // not-authenticated card instead of the tabs and the save-report button.
        backend.patient("u-1001")!!.apply { remove("trialStart"); remove("trialEnd") }
        val main = signedInStart()
        runUntil { main.findViewById<View>(R.id.cardTrackingNotAuthenticated)?.isShown == true }
        assertTrue(!main.findViewById<View>(R.id.tabLayoutTrack).isShown && !main.findViewById<View>(R.id.imgSaveReport).isShown)
    }

    @Test
    fun aFailedLoadIsShownAndRetried() {
        trialOn(day = 3, length = 7)
        // The backend is stopped before MainActivity is built, so the first load fails. After the
        // snackbar action shows, the backend is restarted and the action tapped, and the pager
        // must then fill.
        val main = signedInStart { backend.stop() }
        runUntil { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.isShown == true }
        backend.start()
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        runUntil { main.findViewById<ViewPager2>(R.id.vpTracking).let { it.isShown && it.adapter != null } }
    }

    @Test
    fun theDayZeroChoiceFadesItsStatusIn() {
        // Day 0 puts the trial start at noon today, before day one, which is when the home offers
        // the goal choice.
        trialOn(day = 0, length = 7)
        val main = signedInStart()
        runUntil { main.findViewById<View>(R.id.btnSetGoalLater)?.isShown == true }
        main.findViewById<View>(R.id.btnSetGoalLater).performClick()
        val status = main.findViewById<View>(R.id.clTrackingSummarySetGoalStatus)
        val alphas = mutableListOf<Float>()
        // animate() returns the view's own animator, so this listener samples alpha on each frame
        // of whatever animation the app runs on that view.
        status.animate().setUpdateListener { alphas += status.alpha }
        // Advancing the main looper by one second lets the animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The status fades in from transparent to opaque.
        assertEquals(listOf(0f, 1f), listOf(alphas.first(), alphas.last()))
        assertTrue(status.isShown)
    }

    @Test
    fun goalAndAssessmentAreSavedToTheBackendAndShownInTheOverview() {
        // Day 6 of 7 is the day before the last, so the home opens directly on the overview.
        trialOn(day = 6, length = 7)
        val main = signedInStart()
        // The day before the last: the home opens on the overview, for the assessment and the upload.
        runUntil { main.overview() != null }
        main.tapRow(R.id.btnSummaryGoal)
        main.enterText("Walk the dog again")
        runUntil { main.rowText("Walk the dog again") }

        main.tapRow(R.id.btnSummaryAssessmentComment)
        main.enterText("Less pain, more walks")
        runUntil { main.rowText("Less pain, more walks") }
        // associate keeps one value per type, so the map equality requires that the saved types
        // are exactly Goal and Assessment, each ending with the typed text.
        val saved = backend.activities("u-1001").associate { it["type"].asString to it["content"].asString }
        assertEquals(mapOf("Goal" to "Walk the dog again", "Assessment" to "Less pain, more walks"), saved)
        // A first assessment while the therapy data is not uploaded offers the upload.
        assertEquals(TherapyUploadPromptActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun uploadOpensTheIpgFlowWithTheBackendsLogOptionsAndKeepsItsResult() {
        // Day 7 of 7 is the last day, and the overview holds the upload row.
        trialOn(day = 7, length = 7)
        val main = signedInStart()
        runUntil { main.overview() != null }
        main.tapRow(R.id.tvUploadAction)
        val started = nextStarted()
        assertEquals(IpgActivity::class.java.name, started.component?.className)
        // The seed's options: program usage 100, charge 50, system data 50, fault 20.
        assertEquals(hashMapOf(232 to 100, 228 to 50, 225 to 50, 226 to 20), started.getSerializableExtra("key.extra.log.options"))

        // Feeding RESULT_OK back with a progress pair of 9 to 9 must leave the stored upload
        // status UPLOADED.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("key.extra.ipg.upload.progress", 9 to 9))
        assertEquals(TherapyUploadStatus.UPLOADED, get<SharedPrefs>().getSummaryTherapyUpload().uploadStatus)
        // The upload is then done, so no attached row may show the upload action any more.
        runUntil { !main.findViewById<RecyclerView>(R.id.rvTrackingSummary).let { list ->
            (0 until list.childCount).any { list.getChildAt(it).findViewById<View>(R.id.tvUploadAction)?.isShown == true } } }
    }
}
