package app.extensions

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.elsadex.cadence.R

fun Context.getNotificationBuilder(): NotificationCompat.Builder {
    // Re-creating an existing channel with the same id does not reset it, so calling this on every
    // build is allowed. Before O the channel id is ignored.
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

fun Context.newNotification(builder: NotificationCompat.Builder.() -> Unit): Notification {
    val notificationBuilder = getNotificationBuilder()
    builder(notificationBuilder)
    val notification = notificationBuilder.build()
    return notification
}
