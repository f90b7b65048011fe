/*
 * Receives an alarm's broadcast and posts the ready-built Notification it carries.
 */
package com.elsadex.cadence.receiver

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.extensions.notificationManager

/**
 * Posts the reminder notification that an alarm carries, under the alarm's id.
 */
class LocalNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without a notification extra posts nothing.
        val notification = intent.getParcelableExtra<Notification>("notification") ?: return
        // A missing id falls back to 0. Posting again under an id replaces the notification
        // already shown with that id.
        context.notificationManager().notify(intent.getIntExtra("notification_id", 0), notification)
    }
}
