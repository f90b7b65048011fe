/*
 * Every public method ends in logEvent or in the two clients' identity calls, so both analytics
 * back ends receive the same event names and property keys. Mixpanel gets a JSONObject that keeps
 * numbers and booleans typed. Firebase gets a Bundle in which every value is a string.
 */
package com.elsadex.cadence.util

import android.os.Bundle
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

/**
 * Sends each app event, with its properties, to both analytics clients.
 */
class EventTracker(
    private val analytics: FirebaseAnalytics,
    private val mixpanel: MixpanelAPI
) {

    fun logEvent(name: String, vararg properties: Pair<String, Any?>) {
        val json = JSONObject()
        val bundle = Bundle()
        properties.forEach { (key, value) ->
            // Numbers and flags stay as they are; anything else goes as its text.
            val plain = if (value is Number || value is Boolean) value else value?.toString()
            // Android's JSONObject.put removes the key when the value is null, so a null property
            // is absent from the Mixpanel event.
            json.put(key, plain)
            // Firebase receives every value as a string: ("steps" to 42) arrives as "42", while
            // Mixpanel keeps 42.
            bundle.putString(key, plain?.toString())
        }
        mixpanel.track(name, json)
        analytics.logEvent(name, bundle)
    }

    /**
     * This and the next two methods are aliases that behave exactly like logEvent.
     */
    fun logEventWithProperties(name: String, vararg properties: Pair<String, Any?>) = logEvent(name, *properties)

    fun track(name: String, vararg properties: Pair<String, Any?>) = logEvent(name, *properties)

    fun trackEvent(name: String, vararg properties: Pair<String, Any?>) = logEvent(name, *properties)

    /**
     * A screen view is an ordinary event named "Screen View" with one property.
     */
    fun trackScreen(screenName: String) = logEvent("Screen View", "Screen Name" to screenName)

    fun identify(userId: String) {
        // Sets the same user id in both clients.
        mixpanel.identify(userId)
        analytics.setUserId(userId)
    }

    /** The patient's trial, as profile properties of the identified user. */
    fun setPatientProfile(patientInfo: PatientInfo) {
        mixpanel.people.identify(patientInfo.userId)
        // A null pid is dropped by JSONObject.put. The trial dates are sent as epoch milliseconds.
        mixpanel.people.set(JSONObject().put("pid", patientInfo.pid).put("trialStart", patientInfo.trialStart).put("trialEnd", patientInfo.trialEnd))
    }

    /**
     * Only sets the id; unlike setPatientProfile, it sends no profile properties.
     */
    fun identifyUser(patientInfo: PatientInfo) = identify(patientInfo.userId)
}
