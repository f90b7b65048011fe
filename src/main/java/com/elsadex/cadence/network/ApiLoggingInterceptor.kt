/*
 * Records analytics events around HTTP calls whose encoded path contains one of the listed
 * trial-stage paths. One event goes out before the request and another after the response arrives,
 * carrying the status code. All other requests pass straight through.
 */
package com.elsadex.cadence.network

import com.elsadex.cadence.util.EventTracker

import okhttp3.Interceptor
import okhttp3.Response

class ApiLoggingInterceptor(private val eventTracker: EventTracker) : Interceptor {

    // Paths whose API requests and responses are tracked
    companion object {
        private val trialStagePaths = listOf("cadence-service/patients/me/trial-stage/v2")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // These events track api request and response only for certain url above
        val trackingPath = trialStagePaths.find {
            request.url().encodedPath().contains(it)
        }

        return if (trackingPath != null) {
            eventTracker.trackEvent(
                "mySCS API Request",
                "API Link" to request.url()
            )

            // The request event is sent before proceeding, so it is still recorded if the call
            // throws and no response event follows.
            val response = chain.proceed(request)
            eventTracker.trackEvent(
                "mySCS API Response",
                "API Link" to request.url(),
                "Response Code" to response.code()
            )
            response
        } else chain.proceed(request)
    }
}
