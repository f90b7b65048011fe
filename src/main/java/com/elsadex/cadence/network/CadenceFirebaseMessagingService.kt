/*
 * Turns each Firebase Cloud Messaging data payload into a local notification. Tapping it opens
 * MainActivity with the message type as an extra. Title, body and messageType are read from the
 * data map rather than a notification payload, and any of them may be null. The notification id is
 * picked from the message type.
 */
package com.elsadex.cadence.network

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.elsadex.cadence.R
import com.elsadex.cadence.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.extensions.getNotificationBuilder
import app.extensions.notificationManager
import app.ui.util.getColorCompat

class CadenceFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("mySCS", "==> FCM new token received")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d("mySCS", "==> FCM message received: " + message.data)

        val title = message.data["title"]
        val body = message.data["body"]
        val messageType = message.data["messageType"]

        // Every push uses the same request code 1137 and the same target activity. With
        // FLAG_UPDATE_CURRENT they therefore share one PendingIntent, and its extra is
        // overwritten, so tapping an older notification delivers the latest message type.
        val pendingIntent = PendingIntent.getActivity(this, 1137,
            Intent(this, MainActivity::class.java).putExtra("key_extra_push", messageType),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = getNotificationBuilder().apply {
            setContentTitle(title)
            setContentText(body)
            setStyle(NotificationCompat.BigTextStyle().bigText(body))
            setAutoCancel(true)
            setSmallIcon(R.drawable.ic_notification)
            setColor(this@CadenceFirebaseMessagingService.getColorCompat(R.color.color_primary))
            setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            setOnlyAlertOnce(true)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            setContentIntent(pendingIntent)
        }.build()

        // Each known message type gets its own notification id, everything else shares id 0
        val notificationId = when(messageType) {
            "TrialEndDate" -> 1006
            "TrialScheduled" -> 1007
            "TrialEndForcedBySystem" -> 1008
            "PermScheduled" -> 1009
            else -> 0
        }

        // For example, two TrialScheduled pushes both post with id 1007, so the second replaces
        // the first in the shade.
        notificationManager().notify(notificationId, notification)
    }

}
