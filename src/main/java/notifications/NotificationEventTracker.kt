package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.elsadex.cadence.R
import com.elsadex.common.model.NotificationInfo

/**
 * Posts a reminder notification under its own id, so a later one with the same id replaces it.
 */
class NotificationEventTracker(private val context: Context) {

    fun notify(info: NotificationInfo) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel("channel_cadence", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val notification = NotificationCompat.Builder(context, "channel_cadence")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(info.title)
            .setContentText(info.message)
            .setAutoCancel(true)
            .build()
        manager.notify(info.notificationId, notification)
    }
}
