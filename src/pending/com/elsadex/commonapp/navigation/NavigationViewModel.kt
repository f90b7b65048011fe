/*
 * Turns navigation actions into analytics events through the injected AppAnalytics, with fixed
 * event names and parameter keys. The methods keep no state between calls, so they can run in any
 * order.
 */
package com.elsadex.commonapp.navigation

import androidx.lifecycle.ViewModel

import q5.AppAnalytics
import q5.NotificationResponse
import q5.WhatsNewResponse

import s5.AppPreferences

/** Logs analytics events for navigation actions. */
class NavigationViewModel(
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences
) : ViewModel() {


    fun trackShortcutSelected(type: String) {
        appAnalytics.logEventWithParams (
            name = "shortcut selected",
            Pair("type", type)
        )

        // Picking the patch order shortcut logs a second, separate start event after the generic
        // shortcut event, so both are recorded.
        if (type == "patch order") {
            appAnalytics.logEvent("patch order start")
        }
    }

    fun trackWhatsNew(response: WhatsNewResponse) {
        appAnalytics.logEventWithParams(
            name = "whats new",
            Pair("response", response.name.lowercase())
        )
    }

    /**
     * The response is always "open", and a null id is logged as the text "null", because toString
     * on a nullable Int gives that.
     */
    fun trackT2pNotification(notificationId: Int?) {
        appAnalytics.logEventWithParams(
            name = "t2p notification",
            Pair("response", NotificationResponse.OPEN.name.lowercase()),
            Pair("type", notificationId.toString())
        )
    }
}
