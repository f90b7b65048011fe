/*
 * Runs as a WorkManager job that decodes a NotificationInfo from the JSON string in its input
 * data, hands it to NotificationEventTracker to show, and logs an analytics event for recognised
 * notification ids. Malformed JSON ends the job with failure. A missing payload decodes to null,
 * so the job succeeds without notifying.
 */
package com.elsadex.commonapp.notification

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.elsadex.cadence.util.EventTracker
import com.elsadex.common.model.NotificationInfo
import com.elsadex.track.model.NotificationType
import com.google.gson.Gson

import notifications.NotificationEventTracker

class ReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters,
    private val appAnalytics: EventTracker,
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val notification: NotificationInfo? = try {
            Gson().fromJson(
                this.inputData.getString("key_notification_info"),
                NotificationInfo::class.java
            )
        } catch (ex: Throwable) {
            Log.e(TAG, "Failed to read reminder notification info", ex)
            // Returning here leaves doWork at once, so neither the notification nor the analytics
            // event is produced.
            return Result.failure()
        }
        Log.d(TAG, "Received reminder scheduled intent for notification: $notification")
        notification?.let {
            NotificationEventTracker(context).notify(it)
            // Ids 1102 and 1104 both log as SUMMARY. Any other id is still shown but logs no
            // event.
            val type = when (it.notificationId) {
                1101 -> NotificationType.MORNING
                1102 -> NotificationType.SUMMARY
                1103 -> NotificationType.AFTERNOON
                1104 -> NotificationType.SUMMARY
                else -> null
            }
            type?.let {
                appAnalytics.logEvent(
                    "daily log notification",
                    "type" to it.entry
                )
            }
        }
        return Result.success()
    }

    companion object {
        private const val TAG: String = "CommonSchedulerManager"
    }
}
