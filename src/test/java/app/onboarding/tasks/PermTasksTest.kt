/*
 * Drives the implant candidate's task flow end to end under Robolectric. Each test signs in
 * through the shared helper, starts MainActivity with the intent that helper returns, and taps
 * views found by their visible text. Robolectric does not launch activities by itself, so any tap
 * that opens a screen is followed by building that screen from nextStarted(). Results are checked
 * on screen, in the backend's stored task records for patient u-1002, in SharedPrefs and in
 * WorkManager. All waits go through runUntil, and every tap first idles the main looper for a
 * second because taps are throttled.
 */
package app.onboarding.tasks

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.work.WorkManager
import app.BackendTest
import app.nextStarted
import app.runUntil
import app.signedInStart
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.ContactRepActivity
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.activity.PermCandidateTaskActivity
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.readArticles
import com.elsadex.common.model.TrialStage
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The implant candidate's journey, as the seed's implant-stage patient starts the app, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class PermTasksTest : BackendTest() {

    /**
     * Looks up the stored task by id for patient u-1002; the !! fails the test at once if the
     * backend has no such task.
     */
    private fun task(id: String) = backend.permTask("u-1002", id)!!

    /** Signed in earlier (with the journey started unless [journeyStarted] is false), then started from the launcher. */
    private fun signedInStart(journeyStarted: Boolean = true, beforeMain: () -> Unit = {}): ActivityController<MainActivity> {
        // The lambda runs at sign-in and stores the patient fetched from the service in prefs. The
        // journey flag decides whether the tab opens on Get started or on the task list.
        val main = signedInStart("sam.rivera@example.com", "temp-5528") { prefs, service ->
            prefs.savePatientInfo(service.getPatient())
            if (journeyStarted) prefs.enablePermCandidateJourney()
        }
        // Runs after sign-in but before MainActivity exists, so prefs written here, or a backend
        // stopped here, are what the first screen sees.
        beforeMain()
        return Robolectric.buildActivity(MainActivity::class.java, main).setup()
    }

    /** Taps [text] on the task list and opens the task screen that the tap starts. */
    private fun MainActivity.openTask(text: String): PermCandidateTaskActivity {
        tap(text)
        // setup() takes the new activity through create, start, resume and visible, so its views
        // can be searched right away.
        return Robolectric.buildActivity(PermCandidateTaskActivity::class.java, nextStarted()).setup().get()
    }

    /** The topmost shown view that [text] labels. */
    private fun shown(view: View, text: String): View? = when {
        // isShown also checks the view's ancestors, so a hidden subtree is cut off here without
        // visiting its children.
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        // Children later in the list draw on top, so when several views match, lastOrNull keeps
        // the topmost one.
        view is ViewGroup -> (0 until view.childCount).mapNotNull { shown(view.getChildAt(it), text) }.lastOrNull()
        else -> null
    }

    private fun Activity.awaitText(text: String) = runUntil { shown(window.decorView, text) != null }

    /** Taps the view that [text] labels, or its clickable parent, once it shows and a second has passed (taps are throttled). */
    private fun Activity.tap(text: String) {
        awaitText(text)
        // Without a second of idle time, the throttled click handling would drop a tap that
        // follows the previous one too closely.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Labels are often plain text inside a clickable row, so the walk climbs through parents
        // until one is clickable. The walk ends where the parent is no longer a View, and first()
        // throws if no clickable view was found.
        generateSequence(shown(window.decorView, text)) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    @Test
    fun theTabShowsGetStartedThenTheTaskListWithItsProgress() {
        // Marking t-204 done before launch makes the list show one completed task once it loads.
        task("t-204").addProperty("status", "DONE")
        val main = signedInStart(journeyStarted = false).get()
        main.tap("Get started")
        main.awaitText("Surgical Consultation")
        main.awaitText("Done")
        // One task of four is done.
        assertEquals(25, main.findViewById<ProgressBar>(R.id.pbCompleteness).progress)
    }

    @Test
    fun yesStoresTheTaskAsDoneAndConfirmsItNoShowsNotYetDone() {
        val main = signedInStart().get()
        main.openTask("Surgical Consultation").apply {
            tap("No")
            awaitText("No problem. Come back to this task once it is done.")
        }
        // Answering No leaves the stored status unchanged.
        assertEquals("TODO", task("t-201")["status"].asString)

        main.openTask("Surgical Consultation").apply {
            tap("Yes")
            awaitText("You have met your surgeon for your consultation.")
        }
        assertEquals("DONE", task("t-201")["status"].asString)
    }

    @Test
    fun aDateTaskStoresItsDateAndTheProcedureRemindersAreScheduled() {
        val controller = signedInStart()
        // Calendar.MONTH and DatePicker both count months from 0, so the calendar's fields pass
        // straight into updateDate.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, 30) }
        controller.get().openTask("Insurance Approval").apply {
            findViewById<DatePicker>(R.id.dpTaskDate).updateDate(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DATE])
            tap("Save")
            awaitText("Your insurance has approved your procedure.")
        }
        assertEquals("DONE", task("t-202")["status"].asString)
        // %tF formats the date as year-month-day. Only the first ten characters of the stored date
        // are compared, so any time part it carries does not matter.
        assertEquals("%tF".format(day), task("t-202")["date"].asString.take(10))

        // Back on the list, the tasks come again with the procedure date: a reminder a week and a day before.
        controller.pause().resume()
        val work = WorkManager.getInstance(app)
        // The reminders are unique work named after task t-204 and the day offset, so -7 and -1
        // give reminder_t-204_-7 and reminder_t-204_-1. runUntil waits until both are enqueued.
        runUntil { listOf(-7, -1).all { work.getWorkInfosForUniqueWork("reminder_t-204_$it").get().isNotEmpty() } }
    }

    @Test
    fun anEducationTaskWalksItsArticlesAndMarksThemRead() {
        val main = signedInStart().get()
        main.openTask("Review Education").apply {
            tap("What to expect on the day")
            tap("Next")
            awaitText("Living with your implant")
            tap("Finish")
            awaitText("You have reviewed all the articles. Would you like your representative to contact you?")
        }
        // Both articles of the task were read through, so both ids end up in the read set kept in
        // prefs.
        assertEquals(setOf("a-301", "a-302"), get<SharedPrefs>().readArticles)
        assertEquals("DONE", task("t-203")["status"].asString)
    }

    @Test
    fun aPartlyReviewedEducationTaskShowsItsArticleCount() {
        // One of the two articles is marked read before MainActivity starts, so the first list
        // already shows the count.
        val main = signedInStart { get<SharedPrefs>().readArticles = setOf("a-301") }.get()
        main.awaitText("1 of 2 articles reviewed")
    }

    @Test
    fun theMessageToTheRepresentativeReachesTheBackendAndShowsTheCompletion() {
        val main = signedInStart().get()
        main.tap("Questions? Contact your representative")
        val intent = nextStarted()
        // The intent the tap produced must target ContactRepActivity before that screen is built
        // from it.
        assertEquals(ContactRepActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(ContactRepActivity::class.java, intent).setup().get().apply {
            awaitText("Send")
            findViewById<EditText>(R.id.etMessage).setText("Please call me about the date")
            tap("Send")
            awaitText("Thank you. Your representative will contact you soon.")
        }
        // Exactly the one message sent must reach the backend for this patient.
        assertEquals(listOf("Please call me about the date"), backend.repMessages("u-1002").map { it["message"].asString })
    }

    @Test
    fun aFailedLoadShowsTheErrorAndItsRetryLoadsTheTasks() {
        // With the backend away, the stage last kept picks the tab.
        val main = signedInStart {
            get<SharedPrefs>().saveTrialStage(TrialStage.ImplantCandidate)
            backend.stop()
        }.get()
        // The failed load shows a Material snackbar, and the test waits until the snackbar's
        // action button is on screen.
        runUntil { main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.isShown == true }
        // The backend has to be back before the retry tap, or the retry would fail the same way.
        backend.start()
        main.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        main.awaitText("Surgical Consultation")
    }
}
