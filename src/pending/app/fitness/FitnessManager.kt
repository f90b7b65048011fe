/*
 * Wraps Google Fit account, permission and client calls behind function-typed fields, each backed
 * by a private singleton object. Every operation starts from the last signed-in account for the
 * given activity, and the client providers give null when there is none. Permission checks,
 * requests and revocation rebuild read-only FitnessOptions from dataTypes on each call, so
 * reassigning that list changes later calls. Disabling Fit turns it off through the config client
 * and then revokes access.
 */
package app.fitness

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.health.google.GoogleFitService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.ConfigClient
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.DataType

object FitnessManager {

    init {
        // Only referenced here; never invoked.
        PlayServicesChecker
    }

    /**
     * Mutable, and read at call time by the permission and revocation paths; it starts from the
     * service's default list.
     */
    var dataTypes: List<DataType> = GoogleFitService.defaultTypes

    val accountProvider: (AppCompatActivity) -> GoogleSignInAccount? = AccountProvider
    val disableAction: (AppCompatActivity) -> Unit = FitDisabler
    val revokeAction: (AppCompatActivity) -> Unit = AccessRevoker
    val hasPermissionCheck: (AppCompatActivity) -> Boolean = PermissionChecker
    val requestPermissionAction: (AppCompatActivity, Int) -> Unit = PermissionRequester
    val historyClientProvider: (AppCompatActivity) -> HistoryClient? = HistoryClientProvider
    val configClientProvider: (AppCompatActivity) -> ConfigClient? = ConfigClientProvider

    // Read access for every requested data type.
    private fun fitnessOptions(dataTypes: List<DataType>): FitnessOptions {
        // A list of two data types gives options with two read-only entries, and an empty list
        // gives options with none.
        val builder = FitnessOptions.builder()
        for (dataType in dataTypes) {
            builder.addDataType(dataType, FitnessOptions.ACCESS_READ)
        }
        return builder.build()
    }

    private object AccountProvider : (AppCompatActivity) -> GoogleSignInAccount? {
        override fun invoke(activity: AppCompatActivity): GoogleSignInAccount? =
            GoogleSignIn.getLastSignedInAccount(activity)
    }

    private object HistoryClientProvider : (AppCompatActivity) -> HistoryClient? {
        /**
         * Returns null instead of a client when no account has signed in, so callers must handle
         * the null.
         */
        override fun invoke(activity: AppCompatActivity): HistoryClient? =
            accountProvider.invoke(activity)?.let { account ->
                Fitness.getHistoryClient(activity, account)
            }
    }

    private object FitDisabler : (AppCompatActivity) -> Unit {
        /**
         * The config step is skipped when no account exists, but revocation still runs; it also
         * runs right after disableFit is called, without waiting for that task.
         */
        override fun invoke(activity: AppCompatActivity) {
            configClientProvider(activity)?.disableFit()
            revokeAction(activity)
        }
    }

    private object ConfigClientProvider : (AppCompatActivity) -> ConfigClient? {
        override fun invoke(activity: AppCompatActivity): ConfigClient? =
            accountProvider(activity)?.let { account ->
                Fitness.getConfigClient(activity, account)
            }
    }

    private object AccessRevoker : (AppCompatActivity) -> Unit {

        override fun invoke(activity: AppCompatActivity) {
            // The sign-in options carry only the Fit extension built from the current dataTypes.
            GoogleSignIn.getClient(
                activity,
                GoogleSignInOptions.Builder()
                    .addExtension(fitnessOptions(dataTypes))
                    .build()
            ).revokeAccess()
        }
    }

    private object PermissionChecker : (AppCompatActivity) -> Boolean {
        override fun invoke(activity: AppCompatActivity): Boolean =
            GoogleSignIn.hasPermissions(
                accountProvider(activity),
                fitnessOptions(dataTypes)
            )
    }

    private object PlayServicesChecker : (Context) -> Boolean {
        /**
         * True only when the availability result equals SUCCESS; any other status code gives
         * false.
         */
        override fun invoke(context: Context): Boolean =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS
    }

    private object PermissionRequester : (AppCompatActivity, Int) -> Unit {
        /**
         * The request code is passed through so the activity can match the permission result it
         * later receives.
         */
        override fun invoke(activity: AppCompatActivity, requestCode: Int) =
            GoogleSignIn.requestPermissions(
                activity, requestCode,
                accountProvider(activity),
                fitnessOptions(dataTypes)
            )
    }
}
