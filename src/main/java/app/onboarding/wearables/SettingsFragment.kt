/*
 * Builds an abstract settings screen that shows the app version, handles license decline, terms
 * and feedback actions, and lets the user pick morning and evening check-in reminder times. Each
 * reminder picker is a TimePickerDialog that reports back to this fragment's onTimeSet, which
 * tells the two apart only by the tag passed when the dialog is shown. onTimeSet checks that
 * morning stays before evening and works out the first alarm time from today and the trial start.
 * It then stores that time in sharedPrefs, refreshes the matching label and replaces the repeating
 * notification. The view lookups need a created view, so setupViews runs from onViewCreated.
 */
package app.onboarding.wearables

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.extensions.cancelNotification
import app.extensions.formatDate
import app.extensions.getMinutesOfDay
import app.extensions.isSameDayAsToday
import app.extensions.scheduleRepeatingNotification
import app.extensions.showSnackbar
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime
import com.elsadex.cadence.viewmodel.LicenseViewModel
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Provides the settings screen of the application.
 */
abstract class SettingsFragment : BaseErrorFragment(), TimePickerDialog.OnTimeSetListener {
    protected var trialStartDate: Long = 0
    protected var currentTrialEndDate: Long = 0

    /**
     * Uses Koin's sharedViewModel, so this instance is scoped to the host activity and shared with
     * other fragments there.
     */
    protected val licenseViewModel: LicenseViewModel by sharedViewModel()

    /**
     * Uses requireView, so it throws if called before a view exists or after it is destroyed.
     */
    private fun setupViews() {
        val versionText = requireView().findViewById<TextView>(R.id.tvAppVersion)
        versionText.text = "1.6.1"

        requireView().findViewById<TextView>(R.id.tvDeclineLicense)
                .setOnClickListener { licenseViewModel.declineLicense() }

        requireView().findViewById<TextView>(R.id.tvTermsOfService)
                .setOnClickListener { licenseViewModel.requestShowTermsOfService() }

        requireView().findViewById<Button>(R.id.btnSendFeedback).setOnClickListener { sendFeedback() }
    }

    protected fun sendFeedback() {
        eventTracker.trackEvent("Settings send feedback")

        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; recipient and
        // subject go in as extras.
        var emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_to)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject, "1.6.1"))

        // If no installed app can handle the intent, startActivity would throw, so a snackbar is
        // shown instead.
        if (context != null && emailIntent.resolveActivity(context!!.packageManager) != null) {
            startActivity(emailIntent)
        } else {
            showSnackbar(getString(R.string.no_email_client_found), duration = 0)
        }
    }

    protected fun showEveningReminderPicker(eveningTimestamp: Long) {
        eventTracker.trackEvent("Settings evening reminder")

        val c = Calendar.getInstance()
        c.timeInMillis = eveningTimestamp
        // The picker opens on the stored reminder's hour and minute. The last argument turns off
        // 24-hour mode.
        val eveningReminderPicker = TimePickerDialog.newInstance(this, c
                .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false)
        // Evening choices are limited to 11:00 through 17:00.
        eveningReminderPicker.setMinTime(Timepoint(11, 0))
        eveningReminderPicker.setMaxTime(Timepoint(17, 0))

        // This tag is what onTimeSet compares against view?.tag, so the two strings must match.
        eveningReminderPicker.show(requireFragmentManager(), "eveningTimePicker")
    }

    protected fun showMorningReminderPicker(morningTimestamp: Long) {
        eventTracker.trackEvent("Settings morning reminder")

        val c = Calendar.getInstance()
        c.timeInMillis = morningTimestamp
        val morningReminderPicker = TimePickerDialog.newInstance(this, c
                .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false)
        // Morning choices are limited to 8:00 through 11:30.
        morningReminderPicker.setMinTime(Timepoint(8, 0))
        morningReminderPicker.setMaxTime(Timepoint(11, 30))

        morningReminderPicker.show(requireFragmentManager(), "morningTimePicker")
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        val morningTime = getMinutesOfDay(sharedPrefs.morningReminderTime)
        val eveningTime = getMinutesOfDay(sharedPrefs.eveningReminderTime)
        val minutesOfDay = hourOfDay * 60 + minute

        // A stored time of 0 or less counts as unset and skips the check. Example: evening stored
        // at 14:00 (840 minutes) rejects a morning pick of 840 or later. Morning at 9:00 (540)
        // rejects an evening pick of 540 or earlier.
        if (view?.tag == "morningTimePicker" && eveningTime > 0 && minutesOfDay >= eveningTime ||
                view?.tag == "eveningTimePicker" && morningTime > 0 && minutesOfDay <= morningTime) {
            showSnackbar(getString(R.string.err_msg_reminder_time), duration = 0)
            return
        }

        val reminderIntent = Intent(context, MainActivity::class.java)
        // The notification tap opens MainActivity with this intent.
        reminderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        val today = Calendar.getInstance()
        val todayMillis = today.timeInMillis

        // If patient info or its trialStart is null, the comparison is against 0, so now is used.
        // A trial start later than now replaces now.
        val trialStart = if (todayMillis < sharedPrefs.getPatientInfo()?.trialStart ?: 0L) {
            sharedPrefs.getPatientInfo()?.trialStart ?: todayMillis
        } else {
            todayMillis
        }

        // Moves the calendar to the chosen time on today's date, with seconds set to zero.
        today.set(Calendar.HOUR_OF_DAY, hourOfDay)
        today.set(Calendar.MINUTE, minute)
        today.set(Calendar.SECOND, 0)
        val todayTime = today.timeInMillis

        // Move the first reminder to the next day if the chosen time is already past or the trial starts today
        val alarmTime =
                if (todayTime < trialStart) {
                    // Example: now is 10:00 and 9:00 is chosen, so 9:00 today is already past and
                    // the alarm moves to 9:00 tomorrow. The shift is always exactly one day.
                    todayTime + TimeUnit.DAYS.toMillis(1)
                } else if (sharedPrefs.getPatientInfo()?.trialStart?.isSameDayAsToday() == true) {
                    todayTime + TimeUnit.DAYS.toMillis(1)
                } else {
                    todayTime
                }

        // Any tag other than the morning one falls to the evening branch.
        if (view?.tag == "morningTimePicker") {
            eventTracker.trackEvent("Settings ReminderChanged", "which" to "am")
            sharedPrefs.morningReminderTime = alarmTime
            val morningText = requireView().findViewById<TextView>(R.id.tvMorningCheckinReminderTime)
            morningText.text = if (sharedPrefs.morningReminderTime > 0) {
                sharedPrefs.morningReminderTime.formatDate("h:mma")
            } else {
                getString(R.string.lbl_not_set)
            }

            context?.let {
                // Cancels the old notification first, using the same id 1002 that is scheduled
                // next, so a change replaces the reminder instead of adding a second one.
                it.cancelNotification(1002)
            }
            context?.let {
                it.scheduleRepeatingNotification(
                        1002,
                        getString(R.string.lbl_checkin_morning_reminder_notification_title),
                        getString(R.string.lbl_checkin_morning_reminder_notification_message),
                        alarmTime, reminderIntent
                )
            }
        } else {
            eventTracker.trackEvent("Settings ReminderChanged", "which" to "pm")
            sharedPrefs.eveningReminderTime = alarmTime
            val eveningText = requireView().findViewById<TextView>(R.id.tvEveningCheckinReminderTime)
            eveningText.text = if (sharedPrefs.eveningReminderTime > 0) {
                sharedPrefs.eveningReminderTime.formatDate("h:mma")
            } else {
                getString(R.string.lbl_not_set)
            }

            context?.let {
                // Evening reminders use id 1003 for both cancel and reschedule, kept apart from
                // the morning id.
                it.cancelNotification(1003)
            }
            context?.let {
                it.scheduleRepeatingNotification(
                        1003,
                        getString(R.string.lbl_checkin_evening_reminder_notification_title),
                        getString(R.string.lbl_checkin_evening_reminder_notification_message),
                        alarmTime, reminderIntent
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super so the fragment takes part in options menu creation.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.settings_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The menu item and the feedback button both lead to sendFeedback.
            R.id.action_send_feedback -> {
                sendFeedback()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
