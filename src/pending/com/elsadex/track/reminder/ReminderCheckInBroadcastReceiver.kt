/*
 * Reschedules check-in reminders whenever an intent reaches this receiver, after the base class
 * handling runs and an info line is logged.
 */
package com.elsadex.track.reminder

import android.content.Context
import android.content.Intent
import android.util.Log

import receivers.BaseBroadcastReceiver

import reminders.RemindersScheduler

class ReminderCheckInBroadcastReceiver : BaseBroadcastReceiver(1) {

    /**
     * Must be assigned before onReceive runs, or reading it throws.
     */
    lateinit var reminderScheduler: RemindersScheduler

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        Log.i(
            TAG,
            "onReceive: intent action ${intent.action}. Reschedule check-in reminders."
        )
        reminderScheduler.rescheduleReminders()
    }

    private companion object {
        private const val TAG = "ReminderCheckInBroadcastReceiver"
    }
}
