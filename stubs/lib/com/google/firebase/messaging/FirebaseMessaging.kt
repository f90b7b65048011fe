/*
 * Subscribing only records the topic and returns nothing, whereas the SDK's subscribeToTopic
 * returns a Task.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Stand-in for the push SDK, whose topics and messages only its vendor's server handles: it keeps
 * the topics the app subscribes to; the app's push handler extends its service class.
 */
class FirebaseMessaging private constructor() {

    val topics = mutableSetOf<String>()

    fun subscribeToTopic(topic: String) {
        synchronized(topics) { topics.add(topic) }
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** A push message: its data payload. */
class RemoteMessage(val data: Map<String, String>)

/** The app's push handler is one of these; the SDK's service is bound by the system, not by apps. */
abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) = Unit

    open fun onMessageReceived(message: RemoteMessage) = Unit

    override fun onBind(intent: Intent?): IBinder? = null
}
