/*
 * Schedules one reminder for a task; WorkSchedulerImpl implements it with WorkManager.
 */
package com.elsadex.cadence.util

import com.elsadex.cadence.model.ReminderSchedule
import com.elsadex.cadence.model.perm.tasks.UserTask

interface ReminderScheduler {
    fun scheduleReminder(reminder: ReminderSchedule, task: UserTask)
}
