/*
 * Builds an OAuth authorization-code request for the Fitbit authorize endpoint from the client id,
 * redirect URL, scopes and lifetime, and opens it in a custom tab. parseAuthCode then reads the
 * code back from the redirect intent's data URI.
 */
package app.fitbit.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.fitness.ClientHolder

class FitbitAuthLauncher(private val context: Context) {

    fun launchAuthorization(
        clientId: String,
        redirectUrl: String,
        prompt: Boolean = false,
        scopes: List<FitbitScope> = DefaultScopes.scopes,
        expiresIn: Long = 86400L
    ) {

        val uriBuilder = Uri.Builder().apply {
            scheme("https")
            authority("www.fitbit.com")
            path("oauth2/authorize")
            appendQueryParameter("response_type", "code")
            appendQueryParameter("client_id", clientId)
            appendQueryParameter("redirect_uri", redirectUrl)
            // Scope values are joined with single spaces into one parameter, and an empty list
            // gives an empty value.
            appendQueryParameter("scope", scopes.joinToString(" ") { it.scope })
            appendQueryParameter("expires_in", expiresIn.toString())

            if (prompt) {
                appendQueryParameter("prompt", "consent")
            }

        }

        val tabsIntent = ClientHolder.customTabsBuilder().build()
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start the tab, and NO_HISTORY is
        // added only in this case too.
        if (context !is Activity) {
            tabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            tabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        tabsIntent.launchUrl(context, uriBuilder.build())
    }

    fun parseAuthCode(intent: Intent?): String? {
        // Null when the intent, its data URI or the code parameter is absent.
        return intent?.data?.getQueryParameter("code")
    }
}
