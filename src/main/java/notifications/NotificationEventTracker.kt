/*
 * Builds a notification from a NotificationInfo's title and message that clears itself when
 * tapped, and posts it through the system notification manager.
 */
package notifications

import android.content.Context
import app.extensions.newNotification
import app.extensions.notificationManager
import com.elsadex.cadence.R
import com.elsadex.common.model.NotificationInfo

/**
 * Posts a reminder notification under its own id, so a later one with the same id replaces it.
 */
class NotificationEventTracker(private val context: Context) {

    fun notify(info: NotificationInfo) {
        // Android rejects a notification that has no small icon, so the icon must stay set inside
        // this builder block.
        val notification = context.newNotification {
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle(info.title)
            setContentText(info.message)
            setAutoCancel(true)
        }
        context.notificationManager().notify(info.notificationId, notification)
    }
}
