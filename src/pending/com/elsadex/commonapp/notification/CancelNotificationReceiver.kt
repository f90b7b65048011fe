/*
 * Handles a broadcast for a dismissed notification. It reads the notificationId extra and logs a
 * dismiss analytics event only when that id resolves to a type name. Hilt injects appAnalytics
 * during the generated base class's onReceive, so the super call must come before the field is
 * used.
 */
package com.elsadex.commonapp.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import analytics.Action
import analytics.AppAnalytics

import com.elsadex.commonapp.network.CommonAppFirebaseMessagingService

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint(BroadcastReceiver::class)
class CancelNotificationReceiver : Hilt_CancelNotificationReceiver() {
    @Inject
    lateinit var appAnalytics: AppAnalytics

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        intent ?: return
        try {
            intent.extras?.let { bundle ->
                val notificationId = bundle.getInt("notificationId")
                // Only notifications with a known type are tracked
                val notificationType = CommonAppFirebaseMessagingService.getNotificationTypeName(notificationId)
                if (notificationType != null) {
                    Log.d(TAG, "Dismiss t2pNotification: $notificationType")
                    appAnalytics.logEvent(
                        "t2p notification",
                        params = arrayOf(
                            "response" to Action.DISMISS.name.lowercase(),
                            "type" to notificationType
                        )
                    )
                }
            }
        } catch (ex: Throwable) {
            Log.e(TAG, "Failed to track canceled notification event")
        }
    }

    private companion object {
        val TAG = CancelNotificationReceiver::class.java.simpleName
    }
}
