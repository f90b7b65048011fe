/*
 * Turns a task's reminder into a one-off WorkManager job named after the task and the day. As a
 * result, WorkManager keeps at most one pending job for each pair.
 */
package com.elsadex.cadence.util

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import com.elsadex.cadence.model.ReminderSchedule
import com.elsadex.cadence.model.perm.tasks.UserTask
import com.elsadex.common.model.NotificationInfo
import com.elsadex.commonapp.notification.ReminderWorker
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import androidx.work.WorkManager

/**
 * Schedules each reminder as one ReminderWorker run at its time. A reminder scheduled again for
 * the same task and day replaces the earlier one.
 */
class WorkSchedulerImpl(private val workManager: WorkManager) : ReminderScheduler {

    override fun scheduleReminder(reminder: ReminderSchedule, task: UserTask) {
        // For example, task "42" with dateDifference -3 gives "reminder_42_-3". The name is both
        // the unique-work key and, once hashed, the notification id.
        val name = "reminder_${task.id}_${reminder.dateDifference}"
        val info = NotificationInfo(name.hashCode(), task.title)
        // A time already past gives a zero delay, so the job runs at once instead of being
        // dropped. Data holds only primitive values and strings, so NotificationInfo travels as
        // JSON text.
        val request = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
            .setInitialDelay(maxOf(0L, reminder.time - DateFormatter.getNowMillis()), TimeUnit.MILLISECONDS)
            .setInputData(Data.Builder().putString("key_notification_info", Gson().toJson(info)).build())
            .build()
        // REPLACE cancels any pending job of the same name before this one is enqueued.
        workManager.enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
    }
}
