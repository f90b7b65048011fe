/*
 * Receives push messages, shows a system notification for the known message types and records
 * analytics for them. Both handlers read title, body and messageType, map the type to an id
 * through the companion lookup, and show a notification only when that id is not DEFAULT_ID. Only
 * the intent path also logs an event and, for procedure date messages, sets a preference flag. The
 * three dependencies are injected fields, so they must be set before either handler runs.
 */
package com.elsadex.commonapp.network

import android.content.Intent

import com.elsadex.common.model.NotificationInfo
import com.google.firebase.messaging.RemoteMessage

import f6.BaseMessagingService

import j5.NotificationManager

import javax.inject.Inject

import q5.AppAnalytics

import s5.AppPreferences

class CommonAppFirebaseMessagingService: BaseMessagingService() {

    @Inject
    lateinit var notificationManager: NotificationManager

    @Inject
    lateinit var appAnalytics: AppAnalytics

    @Inject
    lateinit var appPreferences: AppPreferences

    override fun handleIntent(intent: Intent?) {
        val messageType = intent?.extras?.getString("messageType")
        // A missing type becomes the empty string, which maps to DEFAULT_ID, so nothing is shown
        // for it.
        val id = getNotificationIdForType(messageType ?: "")
        val title = intent?.extras?.getString("title")
        val body = intent?.extras?.getString("body")
        // Unknown types give 0 and are skipped; for example, "TrialEndDate" gives 1006 and is
        // shown.
        if (id != DEFAULT_ID) {
            val notificationInfo = NotificationInfo(
                id = id,
                title = title,
                body = body
            )
            notificationManager.showNotification(notificationInfo)
        }

        // Event names cover the same types as the id lookup; the four T2P reminders share one name
        // and are told apart by id.
        val eventName = messageType?.let {
            when (it) {
                "PermScheduled" -> "procedure date notification"
                "TrialEndDate" -> "trial end date notification"
                "PCPRequestNotification" -> "consent sharing notification"
                "mySCST2P5DaysReminder" -> "t2p notification"
                "mySCST2P30DaysReminder" -> "t2p notification"
                "mySCST2P30DaysPreparationReminder" -> "t2p notification"
                "mySCST2P60DaysReminder" -> "t2p notification"
                else -> null
            }
        }
        // This equals id whenever messageType is present; when it is null, eventName is null too,
        // so this null is never logged.
        val notificationIdForAnalytics = messageType?.let {
            getNotificationIdForType(it)
        }

        if (eventName != null) {
            // T2P events carry the id as text; for example, "mySCST2P60DaysReminder" logs type
            // "1014".
            if (eventName == "t2p notification") {
                appAnalytics.logEventWithParams(
                    name = eventName,
                    Pair("type", notificationIdForAnalytics.toString())
                )
            } else {
                appAnalytics.logEvent(eventName)
            }
        }
        // Stores a true update_procedure_date flag; apply changes memory at once and writes to
        // disk in the background.
        if (eventName == "procedure date notification") {
            val editor = appPreferences.sharedPreferences.edit()
            editor.putBoolean("update_procedure_date", true)
            editor.apply()
        }
    }

    /**
     * This data-payload path uses the same id check as handleIntent but logs no analytics and sets
     * no flag; missing keys give a null title, body or type.
     */
    override fun handleRemoteMessage(message: RemoteMessage) {
        val title     = message.data.getOrDefault("title", null)
        val body      = message.data.getOrDefault("body", null)
        val messageType = message.data.getOrDefault("messageType", null)

        val id = getNotificationIdForType(messageType ?: "")

        if (id != DEFAULT_ID) {
            val notificationInfo = NotificationInfo(
                id = id,
                title = title,
                body = body
            )
            notificationManager.showNotification(notificationInfo)
        }
    }

    companion object {
        /**
         * Zero marks an unmapped type, and both handlers show nothing for it.
         */
        const val DEFAULT_ID = 0

        /** Maps a push message type to its notification id, or [DEFAULT_ID] if the type is unknown. */
        fun getNotificationIdForType(type: String): Int =
            when (type) {
                "PermScheduled" -> 1009
                "TrialEndDate" -> 1006
                "PCPRequestNotification" -> 1011
                "mySCST2P5DaysReminder" -> 1012
                "mySCST2P30DaysReminder" -> 1013
                "mySCST2P30DaysPreparationReminder" -> 1015
                "mySCST2P60DaysReminder" -> 1014
                else -> DEFAULT_ID
            }

        /** The push message type whose notification has [id], or null if no type maps to it. */
        fun getNotificationTypeName(id: Int): String? =
            listOf(
                "PermScheduled", "TrialEndDate", "PCPRequestNotification", "mySCST2P5DaysReminder",
                "mySCST2P30DaysReminder", "mySCST2P30DaysPreparationReminder", "mySCST2P60DaysReminder"
            ).firstOrNull { getNotificationIdForType(it) == id }
    }
}
