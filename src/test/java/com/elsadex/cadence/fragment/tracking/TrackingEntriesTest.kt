/*
 * Drives the main screen's day-by-day tracking list against a backend started for each test from a
 * seed whose trial dates are shifted relative to today, so the trial state depends only on the
 * startInDays each test passes. The app's time is pinned by writing DateFormatter's
 * OVERRIDE_TIME_MILLIS through reflection, and stop resets it and stops the backend after every
 * test. Tests find rows by adapter position, tap the sleep, pain and activity choices, and write
 * notes through the shared text input. They then read what the backend stored, the snackbar text,
 * and the alarms set for the morning and evening reminders.
 */
package com.elsadex.cadence.fragment.tracking

import app.runUntil
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cadence.service.CadenceServiceWrapper
import app.extensions.getMidnightOffset
import app.tracking.entries.TrackingInputHolder
import backend.BackendStandIn
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.model.tracking.TrackingEntry
import com.elsadex.cadence.model.tracking.UserActivity
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime
import com.elsadex.common.model.User
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** The day-by-day page as the main screen's tracking home shows it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class TrackingEntriesTest : KoinComponent {

    /**
     * Null until signIn starts a backend, so stop skips it when a test never signed in.
     */
    private var backend: BackendStandIn? = null
    /**
     * Reflective handle on the override field of DateFormatter; writing it changes the time
     * DateFormatter reports.
     */
    private val clock = DateFormatter::class.java.getDeclaredField("OVERRIDE_TIME_MILLIS").apply { isAccessible = true }

    @After
    fun stop() {
        backend?.stop()
        clock.setLong(DateFormatter, 0)
    }

    /** The seed's patient, signed in, with a seven-day trial starting [startInDays] from today in this machine's zone. */
    private fun signIn(startInDays: Int) {
        // The seed is parsed so the first account's patient can be edited before the backend
        // starts with it.
        val seed = JsonParser().parse(BackendStandIn.defaultSeed()).asJsonObject
        val patient = seed["accounts"].asJsonArray[0].asJsonObject["patient"].asJsonObject
        // Start and day one fall on the midnight startInDays days from now, and the end falls
        // seven midnights later; with startInDays -3 the trial began three midnights ago and ends
        // four from now.
        val start = DateFormatter.getNowMillis().getMidnightOffset(startInDays).time
        patient.addProperty("trialStart", start)
        patient.addProperty("trialDayOne", start)
        patient.addProperty("trialEnd", DateFormatter.getNowMillis().getMidnightOffset(startInDays + 7).time)
        // All three zones are set to the default one, so the app's midnights line up with the ones
        // computed here.
        listOf("trialStartTZ", "trialEndTZ", "patientTZ").forEach { patient.addProperty(it, TimeZone.getDefault().id) }
        backend = BackendStandIn(seed.toString()).start()
        get<SharedPrefs>().saveUser(User(id = "u-1001", clientId = "jordan.lee@example.com"))
        // The backend must already be running, since this login goes over it.
        runBlocking { get<SharedPrefs>().saveToken(get<CadenceServiceWrapper>().loginWithPassword("jordan.lee@example.com", "temp-4417")) }
    }


    /** The main screen as a reminder or the licence opens it: on the tracking home's day-by-day page. */
    private fun openMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent("action.track.day.by.day")).setup().get()

    /** Before the trial the home opens on the overview, to ask for a goal: the day-by-day tab. */
    private fun dayByDay(main: MainActivity): MainActivity = main.apply {
        val tabs = findViewById<TabLayout>(R.id.tabLayoutTrack)
        // Tabs arrive asynchronously, so the test waits for both before selecting index 0.
        runUntil { tabs.tabCount == 2 }
        tabs.getTabAt(0)!!.select()
    }

    /** The day-by-day list's row at [position] (newest day first), once the days are in. */
    private fun row(main: MainActivity, position: Int): View {
        var row: View? = null
        runUntil {
            val list = main.findViewById<RecyclerView>(R.id.rvTrackingEntries)
            // Scrolling first makes the RecyclerView lay out the row, because
            // findViewHolderForAdapterPosition finds only rows that are bound.
            if (list?.adapter?.itemCount ?: 0 > position) list.scrollToPosition(position)
            row = list?.findViewHolderForAdapterPosition(position)?.itemView
            // Loops until the row exists and is on screen, so callers get a bound, visible view.
            row?.isShown == true
        }
        return row!!
    }

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** Writes the note through the main screen's text input, then sends the entry (a second after any earlier send). */
    private fun MainActivity.sendWithNote(row: View, note: String) {
        row.tap(R.id.tvNoteInput)
        val input = findViewById<View>(R.id.textInputView)
        input.findViewById<EditText>(R.id.etTextInput).setText(note)
        input.findViewById<View>(R.id.btnTextInputSave).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row.tap(R.id.btnNoteInputSend)
    }

    /**
     * Null while no snackbar is attached to the window.
     */
    private fun snackbarText(main: MainActivity): String? =
        main.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun anEntryFilledInIsStoredAndShownAsSaved() {
        signIn(startInDays = -3)
        // In the evening today's day asks the whole entry too.
        clock.setLong(DateFormatter, DateFormatter.getNowMillis().getMidnightOffset().time + Duration.ofHours(20).toMillis())
        val main = openMain()
        // Yesterday's day takes the whole entry: sleep, pain, activity, then a note.
        val yesterday = row(main, 1)
        // Level 1 for sleep and pain and level 2 for activity are stored as BETTER, LESS and SAME,
        // as the record checked below shows.
        yesterday.tap(R.id.clSleepInputLvl1)
        yesterday.tap(R.id.btnSleepInputSave)
        yesterday.tap(R.id.clPainInputLvl1)
        yesterday.tap(R.id.btnPainInputSave)
        yesterday.tap(R.id.clActivityInputLvl2)
        yesterday.tap(R.id.btnActivityInputSave)
        main.sendWithNote(yesterday, "Walked to the park")

        runUntil { backend!!.activities("u-1001").isNotEmpty() }
        // single requires this entry to be the only one stored for the user.
        val stored = backend!!.activities("u-1001").single()
        assertEquals("LESS", stored["painLevel"].asString)
        assertEquals("SAME", stored["activityLevel"].asString)
        assertEquals("BETTER", stored["sleepLevel"].asString)
        assertEquals("Walked to the park", stored["note"].asString)

        runUntil { snackbarText(main) != null }
        assertEquals(main.getString(R.string.track_entry_sent), snackbarText(main))
        // the day now shows its saved levels instead of the questions
        val saved = row(main, 1)
        // A saved day drops its pain question view and shows its saved pain row instead.
        assertEquals(null, saved.findViewById<View>(R.id.clPainInput))
        assertTrue(saved.findViewById<View>(R.id.llTrackingEntryPain).isShown)

        // Today's entry cannot reach the backend: it says so, and the entry can be sent again.
        backend!!.stop()
        val today = row(main, 0)
        // Sleep, pain and activity are all skipped, so only the note is sent.
        today.tap(R.id.tvSkipForNow)
        today.tap(R.id.btnPainInputSkip)
        today.tap(R.id.tvActivityInputSkip)
        main.sendWithNote(today, "Tired")
        runUntil { snackbarText(main) == main.getString(R.string.error_sending_response) }
        assertTrue(today.findViewById<View>(R.id.btnNoteInputSend).isEnabled)

        // Today's card, which asked sleep first, offers a way back to it; reused for a day whose
        // sleep is recorded, it offers none.
        assertEquals(View.VISIBLE, today.findViewById<View>(R.id.btnPainInputBack).visibility)
        val holder = main.findViewById<RecyclerView>(R.id.rvTrackingEntries).getChildViewHolder(today) as TrackingInputHolder
        val slept = TrackingEntry(timestamp = DateFormatter.getNowMillis(), sleepLevel = UserActivity.SleepQuality.SAME)
        // The callback passed to bind does nothing, because only the card's views matter here.
        holder.bind(get<SharedPrefs>().getPatientInfo()!!, slept) { _, _ -> }
        assertEquals(View.GONE, today.findViewById<View>(R.id.btnPainInputBack).visibility)
    }

    @Test
    fun theGreetingFollowsTheTrialState() {
        // A trial two days off shows the early-bird card, whose start text names the weekday of
        // day one.
        signIn(startInDays = 2)
        var main = dayByDay(openMain())
        runUntil { main.findViewById<View>(R.id.cardTrackingEntriesEarlyBird)?.isShown == true }
        assertEquals(main.getString(R.string.lbl_greetings, "Jordan"), main.findViewById<TextView>(R.id.tvHello).text.toString())
        val start = Calendar.getInstance().apply { timeInMillis = DateFormatter.getNowMillis().getMidnightOffset(2).time }
        val weekday = start.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.getDefault())
        assertTrue(main.findViewById<TextView>(R.id.tvStartTracking).text.contains(weekday))
        // Stops this backend before signIn replaces the field with a new one, because stop after
        // the test would only reach the second backend.
        backend!!.stop()

        signIn(startInDays = 0)
        main = dayByDay(openMain())
        // A trial starting today shows the day-zero card and hides the list.
        runUntil { main.findViewById<View>(R.id.cardTrackingEntriesDayZero)?.isShown == true }
        assertEquals(main.getString(R.string.lbl_greetings, "Jordan"), main.findViewById<TextView>(R.id.tvTrackingDayZeroGreeting).text.toString())
        assertEquals(false, main.findViewById<View>(R.id.rvTrackingEntries).isShown)
    }

    /** The next [id] reminder's first time, once its alarm is set. */
    private fun reminderAt(id: Int): Calendar? {
        val alarms = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Alarms are matched by their PendingIntent's request code, and the checks below show 1002
        // is the morning reminder and 1003 the evening one.
        return shadowOf(alarms).scheduledAlarms.firstOrNull { shadowOf(it.operation).requestCode == id }
            ?.let { alarm -> Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime } }
    }

    @Test
    fun aSavedEntryMovesItsReminderToTomorrowAndARefusedOneCanBeSentAgain() {
        signIn(startInDays = -3)
        val prefs = get<SharedPrefs>()
        val today = DateFormatter.getNowMillis().getMidnightOffset().time
        // Reminders are set for 07:45 and 19:15 today.
        prefs.morningReminderTime = today + Duration.ofHours(7).plusMinutes(45).toMillis()
        prefs.eveningReminderTime = today + Duration.ofHours(19).plusMinutes(15).toMillis()
        // Early in the morning today's day asks only how the night was.
        clock.setLong(DateFormatter, today + Duration.ofHours(6).toMillis())
        val main = openMain()
        val todayRow = row(main, 0)
        // Nothing answered and no note is refused; the card is sent once a note is written.
        todayRow.tap(R.id.tvSkipForNow)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        todayRow.tap(R.id.btnNoteInputSend)
        runUntil { snackbarText(main) == main.getString(R.string.error_creating_empty_tracking_entry) }
        assertTrue(todayRow.findViewById<View>(R.id.btnNoteInputSend).isEnabled)
        main.sendWithNote(todayRow, "Slept fine")
        // Waits until both the morning alarm and the sent message are present.
        runUntil { reminderAt(1002) != null && snackbarText(main) == main.getString(R.string.track_entry_sent) }
        assertEquals("Slept fine", backend!!.activities("u-1001").single()["morningNote"].asString)
        // Sending today's morning entry moves the morning alarm to 07:45 tomorrow and leaves the
        // evening alarm unset.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        reminderAt(1002)!!.let {
            assertEquals(tomorrow[Calendar.DATE], it[Calendar.DATE])
            assertEquals(listOf(7, 45), listOf(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]))
        }
        assertEquals(null, reminderAt(1003))

        // An entry with pain or activity moves the evening reminder; a worse pain asks about a call back first.
        val yesterday = row(main, 1)
        yesterday.tap(R.id.tvSkipForNow)
        // Level 3 is the pain choice that brings up the call-back dialog before the entry is sent.
        yesterday.tap(R.id.clPainInputLvl3)
        yesterday.tap(R.id.btnPainInputSave)
        yesterday.tap(R.id.tvActivityInputSkip)
        main.sendWithNote(yesterday, "Bad day")
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvYes)?.isShown == true }
        // Answering yes stores requestCallback true with the entry.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes).performClick()
        runUntil { reminderAt(1003) != null }
        assertEquals(true, backend!!.activities("u-1001").last()["requestCallback"].asBoolean)
        // The evening alarm then moves to 19:15 tomorrow.
        reminderAt(1003)!!.let {
            assertEquals(tomorrow[Calendar.DATE], it[Calendar.DATE])
            assertEquals(listOf(19, 15), listOf(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]))
        }
    }
}
