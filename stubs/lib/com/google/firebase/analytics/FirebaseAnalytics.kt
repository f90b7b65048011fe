/*
 * The context is ignored and nothing is sent: events and the user ID stay in one object for tests
 * to read.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

/**
 * Stand-in for the analytics SDK, which no registry here serves: it keeps what the app logs, in
 * order, and writes it to the log instead of sending it to the vendor's servers.
 */
class FirebaseAnalytics private constructor() {

    val events = mutableListOf<Pair<String, Bundle?>>()

    var userId: String? = null
        private set

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params) }
        Log.d("FirebaseAnalytics", "$name $params")
    }

    fun setUserId(id: String?) {
        userId = id
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
