/*
 * Tests TrackingViewModel directly after signing in, feeding it PatientInfo built for a chosen
 * trial day and flipping SharedPrefs flags to steer its decisions. patientOn builds a patient and
 * loads it into the view model. refreshWith writes the same dates to the backend and waits for
 * refresh to finish, and await idles the main looper until a returned Job completes. The tests
 * check which page comes first, when the goal choice and the upload are offered, and which rows
 * buildSummaries returns.
 */
package com.elsadex.cadence.viewmodel

import android.os.Looper
import app.BackendTest
import start.signIn
import app.cadence.service.CadenceServiceWrapper
import app.extensions.getMidnightOffset
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.model.tracking.SummaryAssessment
import com.elsadex.cadence.model.tracking.SummaryEntry
import com.elsadex.cadence.model.tracking.SummaryGoal
import com.elsadex.cadence.model.tracking.SummaryTherapyUpload
import com.elsadex.cadence.model.tracking.SummaryTrialEnd
import com.elsadex.cadence.model.tracking.SummaryTrialProgress
import com.elsadex.cadence.model.tracking.TherapyUploadStatus
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.util.SharedPrefs
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tracking view model's rules: which page comes first, when the goal is asked and the upload offered, the overview's rows. */
@RunWith(RobolectricTestRunner::class)
class TrackingViewModelTest : BackendTest() {

    private lateinit var viewModel: TrackingViewModel
    private val prefs get() = get<SharedPrefs>()

    @Before
    fun start() {
        signIn("jordan.lee@example.com", "temp-4417")
        // The view model gets the same SharedPrefs the tests change, so flags set through prefs
        // reach its decisions.
        viewModel = TrackingViewModel(get(), prefs)
    }

    private fun await(job: Job) {
        // Gives up after 10 seconds. Each pass idles the main looper so the job's main-thread work
        // runs, then sleeps 5 ms.
        val end = System.currentTimeMillis() + 10_000
        while (!job.isCompleted) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** A patient on [day] of a trial of [length] days (day 0 is the day before it starts), in this device's zone. */
    private fun patientOn(day: Int, length: Int): PatientInfo {
        // day may be negative: day = -2 puts the start at about noon two days from now.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); add(Calendar.DATE, -day) }.timeInMillis
        val zone = TimeZone.getDefault().id
        // The end is length whole days after the start, and day one is one day after it. The
        // patient is loaded into the view model before it is returned.
        return PatientInfo("u-1001", "P-1001", "Jordan", start, start + length * 86_400_000L, zone, zone, zone, start + 86_400_000L)
            .also { viewModel.loadPatientInfo(it) }
    }

    /** The backend's patient is [info]; the view model loads it with its activities. */
    private fun refreshWith(info: PatientInfo) {
        backend.patient("u-1001")!!.apply {
            // Only the trial dates and zones are copied; the rest of the seeded patient stays as
            // it was.
            addProperty("trialStart", info.trialStart)
            addProperty("trialEnd", info.trialEnd)
            listOf("trialStartTZ", "trialEndTZ", "patientTZ").forEach { addProperty(it, info.patientTZ) }
        }
        await(viewModel.refresh())
    }

    @Test
    fun goalChoiceAndOverviewFirst() {
        // Before the trial: the goal choice is asked, on the overview, until it is made.
        val dayZero = patientOn(day = 0, length = 7)
        assertTrue(viewModel.needsGoalSetup(dayZero))
        // Day 0 and day -2 both lie before the trial, so both ask for the goal choice.
        assertTrue(viewModel.needsGoalSetup(patientOn(day = -2, length = 7)))
        assertTrue(viewModel.shouldShowOverview(dayZero))
        viewModel.chooseDayZero()
        assertFalse(viewModel.needsGoalSetup(dayZero))
        assertFalse(viewModel.shouldShowOverview(dayZero))
        // A goal already set needs no choice.
        prefs.setShouldShowInputGoalPrompt(true)
        await(viewModel.saveGoal("Walk"))
        assertFalse(viewModel.needsGoalSetup(dayZero))

        // Mid-trial the diary comes first; from the day before the last, the overview, while the
        // assessment or the upload is open.
        prefs.setShouldShowInputGoalPrompt(true)
        assertFalse(viewModel.needsGoalSetup(patientOn(day = 3, length = 7)))
        assertFalse(viewModel.shouldShowOverview(patientOn(day = 3, length = 7)))
        val lastDays = patientOn(day = 6, length = 7)
        assertTrue(viewModel.shouldShowOverview(lastDays))
        // An assessment alone keeps the overview first; only the UPLOADED status drops it. Day 9
        // of 7 is past the end and never opens on the overview.
        await(viewModel.saveAssessment("Better"))
        assertTrue(viewModel.shouldShowOverview(lastDays))
        prefs.saveSummaryTherapyUpload(SummaryTherapyUpload(TherapyUploadStatus.UPLOADED))
        assertFalse(viewModel.shouldShowOverview(lastDays))
        assertFalse(viewModel.shouldShowOverview(patientOn(day = 9, length = 7)))
    }

    @Test
    fun uploadIsOfferedFromTheDayBeforeTheLastUntilTheDataIsUploaded() {
        // With no patient loaded no upload is offered. Day 5 of 7 is too early, and day 6 of 7 is
        // the first day that offers it; INCOMPLETE still offers it, and only UPLOADED stops it.
        assertFalse(viewModel.shouldLaunchUpload())
        patientOn(day = 5, length = 7)
        assertFalse(viewModel.shouldLaunchUpload())
        patientOn(day = 6, length = 7)
        assertTrue(viewModel.shouldLaunchUpload())
        prefs.saveSummaryTherapyUpload(SummaryTherapyUpload(TherapyUploadStatus.INCOMPLETE))
        assertTrue(viewModel.shouldLaunchUpload())
        prefs.saveSummaryTherapyUpload(SummaryTherapyUpload(TherapyUploadStatus.UPLOADED))
        assertFalse(viewModel.shouldLaunchUpload())
    }

    @Test
    fun overviewRowsFollowTheTrial() {
        val early = patientOn(day = -2, length = 7)
        // Before the trial the rows are only an editable, empty goal dated at the trial start and
        // a progress row from start to end.
        assertEquals(listOf(SummaryGoal(null, early.trialStart, true), SummaryTrialProgress(early.trialStart, early.trialEnd)),
            viewModel.buildSummaries(early, emptyList()))

        // Day 3: a row a trial day, the days so far with their entries, built from the backend's activities.
        val midTrial = patientOn(day = 3, length = 7)
        val dayTwo = midTrial.trialStart.getMidnightOffset(2).time
        runBlocking {
            val service = get<CadenceServiceWrapper>()
            // Two activities one minute apart on the same trial day; the test expects both to end
            // up in that day's single entry.
            service.submitUserActivities(listOf(
                UserActivity(activityTimestamp = dayTwo, sleepLevel = UserActivity.SleepQuality.BETTER),
                UserActivity(activityTimestamp = dayTwo + 60_000, painLevel = UserActivity.Level.LESS, note = "ok")))
        }
        refreshWith(midTrial)
        val rows = viewModel.buildSummaries(midTrial, viewModel.currentEntries!!)
        val days = rows.filterIsInstance<SummaryEntry>()
        // All seven trial days get a row, but only days 1 to 3 have an entry. Day 2's entry comes
        // from the backend and is not an input, while day 3, today, is an input entry.
        assertEquals((1..7).toList(), days.map { it.day })
        assertEquals(listOf(1, 2, 3), days.filter { it.entry != null }.map { it.day })
        val two = days[1].entry!!
        assertEquals(listOf(UserActivity.SleepQuality.BETTER, UserActivity.Level.LESS, "ok"), listOf(two.sleepLevel, two.painLevel, two.note))
        assertFalse(two.isInput)
        assertTrue(days[2].entry!!.isInput)
        // Mid-trial there is no assessment or upload row yet.
        assertFalse(rows.any { it is SummaryAssessment || it is SummaryTherapyUpload })

        // From the day before the last: the assessment and the upload; once over, the end, and the goal is kept.
        val over = patientOn(day = 8, length = 7)
        // Day 8 of 7 is past the end, so the rows end with an empty assessment dated at trialEnd,
        // a default upload row and the end marker. The goal row is read-only, and building the
        // rows records in prefs that the assessment card was shown.
        val end = viewModel.buildSummaries(over, emptyList())
        assertEquals(listOf(SummaryAssessment(null, over.trialEnd), SummaryTherapyUpload(), SummaryTrialEnd), end.takeLast(3))
        assertFalse((end.first() as SummaryGoal).isEditable)
        assertTrue(prefs.wasAssessmentCardShown())
    }
}
