/*
 * Exercises the settings screen's reminder rows and legal links without a backend.
 * SettingsActivity is built lazily on first use, so each test can seed SharedPrefs before the
 * screen reads them. Picking a time opens the row's material time picker fragment, and the test
 * then passes the chosen time straight into ReminderSettingsFragment.onTimeSet, where the screen
 * validates, stores and schedules it. Results are read from the row text, the stored times in
 * SharedPrefs and the alarms recorded by Robolectric's AlarmManager shadow. All times are built
 * for today in the default zone.
 */
package com.elsadex.cadence.activity

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.onboarding.wearables.ReminderSettingsFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.LicenseAgreementType
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The settings screen as the tracking home opens it: check-in reminder times and the legal documents. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest : KoinComponent {

    private val prefs by lazy { get<SharedPrefs>() }
    /**
     * Lazy, so the activity is created only when a test first touches it, after that test has
     * written its prefs.
     */
    private val settings by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }
    /**
     * Exactly one ReminderSettingsFragment must be attached, or single throws.
     */
    private val fragment get() = settings.supportFragmentManager.fragments.filterIsInstance<ReminderSettingsFragment>().single()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = settings.findViewById<TextView>(id).text.toString()

    /** Opens the row's picker and picks [hour]:[minute] in it, as its OK button hands the time on. */
    private fun pick(row: Int, hour: Int, minute: Int) {
        settings.findViewById<TextView>(row).performClick()
        // Idling the main looper lets the fragment transaction that shows the picker complete
        // before the picker is looked up by tag.
        idle()
        val tag = if (row == R.id.tvMorningCheckinReminderTime) "morningTimePicker" else "eveningTimePicker"
        val picker = settings.supportFragmentManager.findFragmentByTag(tag) as TimePickerDialog
        // Seconds are passed as 0, and the fragment, not the dialog, receives the picked time.
        fragment.onTimeSet(picker, hour, minute, 0)
        // The picker is dismissed and the looper drained, so the next pick finds no leftover
        // dialog and the row text has been updated.
        picker.dismiss()
        idle()
    }

    /**
     * Hour and minute are set before the day offset is added, so todayAt(9, 0, -3) is 09:00:00.000
     * three days ago in the default zone.
     */
    private fun todayAt(hour: Int, minute: Int, plusDays: Int = 0) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        add(Calendar.DATE, plusDays)
    }.timeInMillis

    /** Stored times carry the current milliseconds; minutes are what the rules compare. */
    private fun Long.toMinute() = this / 60_000 * 60_000

    @Test
    fun aPickedReminderTimeIsShownAndScheduledAndTheLegalLinksOpenTheirDocuments() {
        // The trial began three days ago, so a reminder later today is kept for today.
        prefs.savePatientInfo(PatientInfo(trialStart = todayAt(9, 0, plusDays = -3)))
        assertEquals("Not set", text(R.id.tvMorningCheckinReminderTime))
        assertEquals("1.6.1", text(R.id.tvAppVersion))

        pick(R.id.tvMorningCheckinReminderTime, 23, 59)
        // The row shows the time in 12-hour form with no space before PM.
        assertEquals("11:59PM", text(R.id.tvMorningCheckinReminderTime))
        assertEquals(todayAt(23, 59), prefs.morningReminderTime.toMinute())
        val alarms = shadowOf(settings.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Exactly one alarm is set, repeating daily from the stored morning time.
        assertEquals(listOf(prefs.morningReminderTime to AlarmManager.INTERVAL_DAY), alarms.map { it.triggerAtTime to it.interval })

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // tvDeclineLicense opens the privacy policy and tvTermsOfService opens the terms, each
        // passing its LicenseAgreementType under key_type.
        settings.findViewById<TextView>(R.id.tvDeclineLicense).performClick()
        assertEquals(LicenseAgreementType.PRIVACY_POLICY, app.nextStartedActivity.getSerializableExtra("key_type"))
        settings.findViewById<TextView>(R.id.tvTermsOfService).performClick()
        assertEquals(LicenseAgreementType.TERMS_OF_SERVICE, app.nextStartedActivity.getSerializableExtra("key_type"))
    }

    @Test
    fun theMorningReminderStaysBeforeTheEveningOne() {
        // Evening at 14:00 and morning at 11:00 are stored first; picking morning 14:00 and then
        // evening 11:00 would each put morning at or after evening, so both picks are refused and
        // the stored times stay.
        prefs.eveningReminderTime = todayAt(14, 0)
        prefs.morningReminderTime = todayAt(11, 0)
        pick(R.id.tvMorningCheckinReminderTime, 14, 0)
        pick(R.id.tvEveningCheckinReminderTime, 11, 0)
        assertEquals(todayAt(11, 0), prefs.morningReminderTime)
        assertEquals(todayAt(14, 0), prefs.eveningReminderTime)
        // The refusal is shown in a snackbar carrying err_msg_reminder_time.
        assertEquals(settings.getString(R.string.err_msg_reminder_time),
            settings.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun aReminderStartsTomorrowWhenItsTimeHasPassedOrTheTrialStartsToday() {
        // The trial began yesterday and today's midnight has already passed, so picking 00:00
        // stores tomorrow's midnight.
        prefs.savePatientInfo(PatientInfo(trialStart = todayAt(9, 0, plusDays = -1)))
        pick(R.id.tvEveningCheckinReminderTime, 0, 0)
        assertEquals(todayAt(0, 0, plusDays = 1), prefs.eveningReminderTime.toMinute())

        // With the trial starting now, even 23:59 today is moved to tomorrow.
        prefs.savePatientInfo(PatientInfo(trialStart = System.currentTimeMillis()))
        pick(R.id.tvEveningCheckinReminderTime, 23, 59)
        assertEquals(todayAt(23, 59, plusDays = 1), prefs.eveningReminderTime.toMinute())
    }
}
