/*
 * Schedules, builds and cancels local reminder notifications through AlarmManager. Each reminder's
 * notification is built in full at scheduling time and packed into a broadcast PendingIntent for
 * LocalNotificationReceiver. The notification id is used as the request code, so cancelling with
 * the same id matches the same alarm. The default check-in setup computes next-day times, saves
 * them in SharedPrefs, clears any earlier alarm for ids 1002 and 1003, then sets daily repeating
 * alarms. All builders share one channel id, and the channel is created on O and later.
 */
package app.extensions

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.ui.util.getColorCompat
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.elsadex.cadence.receiver.LocalNotificationReceiver
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.eveningReminderTime
import com.elsadex.cadence.util.morningReminderTime
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * These are the same ids that setDefaultCheckinReminders schedules.
 */
fun Context.cancelCheckinReminders() {
    cancelNotification(1002)
    cancelNotification(1003)
}

fun Context.cancelNotification(id: Int) {
    val intent = Intent(this, LocalNotificationReceiver::class.java)
    intent.putExtra("notification_id", id)
    // Extras do not count when PendingIntents are matched, so component plus request code identify
    // the alarm; FLAG_CANCEL_CURRENT drops any existing PendingIntent for them first.
    val pendingIntent =
        PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    // AlarmManager removes every alarm whose PendingIntent matches this one; the cancel() after it
    // also invalidates the PendingIntent itself.
    getAlarmManager().cancel(pendingIntent)
    pendingIntent.cancel()
}

/**
 * The id is the request code for both the tap intent and the broadcast, so reminders with
 * different ids never overwrite each other's PendingIntents.
 */
private fun Context.createReminderIntent(
    id: Int,
    notificationTitle: String,
    notificationMessage: String,
    intent: Intent
): PendingIntent {
    val builder = getNotificationBuilder()

    // Auto-cancel dismisses the notification on tap, and the content intent opens the caller's
    // intent.
    builder.setContentTitle(notificationTitle)
        .setContentText(notificationMessage)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(getColorCompat(R.color.color_primary))
        .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
        .setShowWhen(true)
        .setContentIntent(
            PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        )
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

    // The receiver posts the prebuilt notification when the alarm fires
    val notificationIntent = Intent(this, LocalNotificationReceiver::class.java)
    notificationIntent.putExtra("notification_id", id)
    notificationIntent.putExtra("notification", builder.build())

    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id, so
    // rescheduling carries the newly built notification.
    return PendingIntent.getBroadcast(this, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

private fun Context.getAlarmManager(): AlarmManager {
    return getSystemService(Context.ALARM_SERVICE) as AlarmManager
}

/**
 * On O and later the channel is created on every call; re-creating an existing channel does not
 * change its importance. Before O the channel id is ignored.
 */
fun Context.getNotificationBuilder(): NotificationCompat.Builder {
    val channelId = if (isSdkAtLeast(Build.VERSION_CODES.O)) {
        createNotificationChannel().id
    } else {
        "channel_cadence"
    }

    return NotificationCompat.Builder(this, channelId)
}

@RequiresApi(Build.VERSION_CODES.O)
private fun Context.createNotificationChannel(): NotificationChannel {
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val channel = NotificationChannel(
        "channel_cadence",
        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH
    )

    notificationManager.createNotificationChannel(channel)

    return channel
}

/**
 * Lets callers configure the builder in a lambda, with the shared channel already set, and returns
 * the built notification.
 */
fun Context.newNotification(builder: NotificationCompat.Builder.() -> Unit): Notification {
    val notificationBuilder = getNotificationBuilder()
    builder(notificationBuilder)
    return notificationBuilder.build()
}

fun Context.scheduleRepeatingNotification(id: Int,
                                          title: String,
                                          messageBody: String,
                                          schedule: Long,
                                          intent: Intent,
                                          intervalInDays: Int = 1) {
    val notificationIntent = createReminderIntent(id, title, messageBody, intent)
    // The interval is whole days, e.g. the default 1 gives 86,400,000 ms. RTC_WAKEUP follows
    // wall-clock time and wakes the device; repeating alarms may be delivered inexactly.
    getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, schedule, intervalInDays * AlarmManager.INTERVAL_DAY, notificationIntent)
}

/**
 * nowMillis can be passed in so the computed times do not depend on the real clock.
 */
fun Context.setDefaultCheckinReminders(sharedPrefs: SharedPrefs, nowMillis: Long = System.currentTimeMillis()) {
    val intent = Intent(this, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // Morning reminder: 9:00 starting the next day
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = nowMillis
    calendar[Calendar.HOUR_OF_DAY] = 9
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    // This is always the next day, even when 9:00 today is still ahead: at 7:00 the first alert
    // comes about 26 hours later.
    var schedule = calendar.timeInMillis + TimeUnit.DAYS.toMillis(1)
    sharedPrefs.morningReminderTime = schedule
    // Clears the old alarm for this id before the new one is set.
    cancelNotification(1002)
    scheduleRepeatingNotification(1002,
            getString(R.string.lbl_checkin_morning_reminder_notification_title),
            getString(R.string.lbl_checkin_morning_reminder_notification_message),
            schedule,
            intent)

    // Evening reminder: 14:00 starting the next day
    calendar.timeInMillis = nowMillis
    calendar[Calendar.HOUR_OF_DAY] = 14
    calendar[Calendar.MINUTE] = 0
    calendar[Calendar.SECOND] = 0
    // Same next-day rule: at 10:00 the first evening alert comes about 28 hours later.
    schedule = calendar.timeInMillis + TimeUnit.DAYS.toMillis(1)
    sharedPrefs.eveningReminderTime = schedule
    cancelNotification(1003)
    scheduleRepeatingNotification(1003,
            getString(R.string.lbl_checkin_evening_reminder_notification_title),
            getString(R.string.lbl_checkin_evening_reminder_notification_message),
            schedule,
            intent)
}
