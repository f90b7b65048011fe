/*
 * Connects the user's Fitbit and Google Fit accounts and uploads Google Fit readings to the
 * Cadence service. Public actions run in coroutines through launchWithCallback, which is given the
 * _isLoading and _error events. Results are reported through one-shot events such as
 * accountPaired, accountUnpaired and healthDataSynced. Fitbit state comes from the server's
 * account list plus a token validation call. Google Fit state comes from a permission check, after
 * which a throttled upload reads data from the last sync time stored in SharedPrefs.
 * handleFitbitIntent only acts on a redirect intent that carries an auth code, such as the one the
 * flow started by authorizeFitbit is set to return to.
 */
package com.elsadex.cadence.viewmodel

import android.content.Intent
import androidx.lifecycle.LiveData
import app.cadence.common.extensions.getDateAtMidnight
import app.cadence.service.CadenceServiceWrapper
import app.fitness.GoogleFitDataType
import app.fitness.HealthData
import app.fitbit.oauth.FitbitAuthLauncher
import app.extensions.launchWithCallback
import app.extensions.trigger
import app.fitbit.oauth.FitbitScope
import app.health.google.GoogleFitService
import com.elsadex.cadence.model.response.wearables.HealthApp
import com.elsadex.cadence.model.response.wearables.HealthAppData
import com.elsadex.cadence.model.response.wearables.fitbit.HealthAppAccount
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import com.elsadex.cadence.util.TimeUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

open class HealthDevicesViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val fitbitAuthLauncher: FitbitAuthLauncher,
    private val fitbitClientId: String,
    private val fitbitRedirectUrl: String,
    private val googleFitService: GoogleFitService,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    private val _isLoading = SingleLiveEvent<Boolean>()
    private val _error = SingleLiveEvent<Throwable>()

    private val _fitbitConnected = SingleLiveEvent<Boolean>()
    private val _fitbitTokenExpired = SingleLiveEvent<Unit>()
    private val _googleFitConnected = SingleLiveEvent<Boolean>()
    private val _accountPaired = SingleLiveEvent<HealthApp>()
    private val _accountUnpaired = SingleLiveEvent<HealthApp>()
    private val _healthDataSynced = SingleLiveEvent<Unit>()
    private val _healthDataSyncFailed = SingleLiveEvent<Throwable>()

    open val error: LiveData<Throwable> get() = _error

    open val fitbitConnected: LiveData<Boolean> get() = _fitbitConnected
    open val fitbitTokenExpired: LiveData<Unit> get() = _fitbitTokenExpired
    open val googleFitConnected: LiveData<Boolean> get() = _googleFitConnected
    open val accountPaired: SingleLiveEvent<HealthApp> get() = _accountPaired
    open val accountUnpaired: SingleLiveEvent<HealthApp> get() = _accountUnpaired
    open val healthDataSynced: SingleLiveEvent<Unit> get() = _healthDataSynced
    open val healthDataSyncFailed: SingleLiveEvent<Throwable> get() = _healthDataSyncFailed

    open fun updateFitbit() = launchWithCallback(_isLoading, _error) {
        updateFitbitInternal()
    }

    open fun updateGoogleFit() = launchWithCallback(_isLoading, _error) {
        updateGoogleFitInternal()
    }

    /**
     * Does nothing when the intent has no auth code. Otherwise it exchanges the code on the
     * server, refreshes the Fitbit state, and only then decides whether pairing succeeded.
     */
    open fun handleFitbitIntent(intent: Intent) {
        with(fitbitAuthLauncher) {
            parseAuthCode(intent)?.also { code ->
                launchWithCallback(_isLoading, _error) {
                    exchangeFitbitCode(code, fitbitRedirectUrl)
                    updateFitbitInternal()
                    // This reads the value that updateFitbitInternal has just set in the same
                    // coroutine, so a code whose account comes back with an expired token does not
                    // emit accountPaired.
                    if (_fitbitConnected.value == true) {
                        _accountPaired.value = HealthApp.FITBIT
                    }
                }
            }
        }
    }

    /**
     * Parses the intent in the same way as handleFitbitIntent but only checks for a code, so it
     * can be called first without side effects.
     */
    open fun isFitbitIntent(intent: Intent): Boolean = fitbitAuthLauncher.parseAuthCode(intent) != null

    open fun authorizeFitbit() = fitbitAuthLauncher.launchAuthorization(
        clientId = fitbitClientId,
        redirectUri = fitbitRedirectUrl,
        scopes = listOf(FitbitScope.ACTIVITY, FitbitScope.SLEEP, FitbitScope.HEARTRATE)
    )

    open fun connectGoogleFit() = launchWithCallback(_isLoading, _error) {
        // This skips all work once a previous update has marked Google Fit as connected. A null
        // value, before any check has run, still proceeds.
        if (_googleFitConnected.value != true) {
            if (needsGoogleFitPermissions()) {
                // request code of the Google Fit permission result
                googleFitService.requestPermissions(9876)
            } else {
                // This starts a second coroutine with its own loading and error reporting, rather
                // than running inside the current one.
                onGoogleFitPermissionsGranted()
            }
        }
    }

    open fun onGoogleFitPermissionsGranted() = launchWithCallback(_isLoading, _error) {
        updateGoogleFitInternal()
        if (_googleFitConnected.value == true) {
            _accountPaired.value = HealthApp.GOOGLE
        }
    }

    open fun disconnectFitbit() = launchWithCallback(_isLoading, _error) {
        // When the server has no Fitbit account, the call is skipped, but the account is still
        // marked disconnected and unpaired locally.
        getFitbitAccount()?.also { account ->
            cadenceService.disconnectHealthAppAccount(account.id)
        }
        _fitbitConnected.value = false
        _accountUnpaired.value = HealthApp.FITBIT
    }

    /**
     * Runs synchronously with no loading state. Any failure in googleFitService.disconnect
     * propagates to the caller.
     */
    open fun disconnectGoogleFit() {
        googleFitService.disconnect()
        _googleFitConnected.value = false
        _accountUnpaired.value = HealthApp.GOOGLE
    }

    private suspend fun updateFitbitInternal() {
        val validatedAccount = validateFitbitAccount()
        // No server account, or no account id, means Fitbit counts as not connected. No expiry
        // event is sent in that case.
        if (validatedAccount == null) {
            _fitbitConnected.value = false
            return
        }
        if (validatedAccount.type == HealthApp.FITBIT) {
            val tokenExpired = validatedAccount.isTokenExpired
            if (tokenExpired) {
                // The expiry event fires before the connected flag turns false, so observers can
                // prompt for reauthorization.
                _fitbitTokenExpired.trigger()
            }
            _fitbitConnected.value = !tokenExpired
        }
    }

    private suspend fun updateGoogleFitInternal() {
        _googleFitConnected.value = hasGoogleFitPermissions()
        if (_googleFitConnected.value == true) {
            // The upload is launched separately. Its failures go to healthDataSyncFailed instead
            // of _error, so a failed sync does not undo the connected state.
            uploadGoogleFitDataIfNeeded()
        }
    }

    private suspend fun exchangeFitbitCode(code: String, redirectUrl: String): HealthAppAccount =
        cadenceService.connectFitbitAccount(code, redirectUrl)

    private suspend fun getFitbitAccount(): HealthAppAccount? {
        return cadenceService.getHealthAppAccounts().find { it.type == HealthApp.FITBIT }
    }

    private suspend fun validateFitbitAccount(): HealthAppAccount? {
        var account = getFitbitAccount()
        // The elvis-return hands back null when there is no Fitbit account, so token validation is
        // only attempted for an existing id.
        val id = account?.id ?: return account
        val validationResult = cadenceService.validateHealthAppToken(id)
        // an invalid refresh token leaves the account without a usable token
        if (!validationResult.refreshTokenValid)
            // The copy changes only the local object. The server record is not updated here.
            account = account?.copy(expiresAt = null)
        return account
    }

    /**
     * Returns false when permissions are granted and true when only permissions are missing. Any
     * other Google Fit error resumes with an exception named after the error, which is thrown into
     * the calling coroutine.
     */
    private suspend fun needsGoogleFitPermissions(): Boolean = suspendCoroutine { cont ->
        googleFitService.checkPermissions(
            ifGranted = {
                cont.resume(false)
            },
            onFailure = { error ->
                when (error) {
                    GoogleFitService.GoogleFitError.PERMISSIONS_REQUIRED -> {
                        cont.resume(true)
                    }
                    else -> {
                        cont.resumeWithException(Exception(error.name))
                    }
                }
            }
        )
    }

    /**
     * Unlike needsGoogleFitPermissions, every failure here is treated as simply not connected.
     */
    private suspend fun hasGoogleFitPermissions(): Boolean = suspendCoroutine { cont ->
        googleFitService.checkPermissions(
            ifGranted = {
                cont.resume(true)
            },
            onFailure = { _ ->
                cont.resume(false)
            }
        )
    }

    private fun uploadGoogleFitDataIfNeeded() = launchWithCallback(onError = _healthDataSyncFailed) {
        if (!isGoogleFitSyncDue())
            return@launchWithCallback

        val localData = fetchGoogleFitData()

        localData.map { it.mapToApiModel() }.also {
            cadenceService.uploadHealthDataList(it)
        }

        _healthDataSynced.trigger()
    }

    private suspend fun fetchGoogleFitData(): List<HealthData> = suspendCoroutine { cont ->
        val endDate = TimeUtils.now()

        // The first sync starts at midnight of the trial start. Later syncs start at midnight of
        // the last sync day, so that whole day is fetched again. For example, a last sync at 14:30
        // fetches from 00:00 of that day.
        val startDate = sharedPrefs.getLastGoogleFitSyncMillis().let { lastSyncDate ->
            if (lastSyncDate == 0L) {
                val trialStart = sharedPrefs.getPatientInfo()?.trialStart
                    ?: throw IllegalStateException("Attempt to fetch GoogleFit data for non-authorized user")
                getDateAtMidnight(trialStart).time
            } else {
                getDateAtMidnight(lastSyncDate).time
            }
        }

        googleFitService.fetchData(startDate, endDate, *GOOGLE_FIT_DATA_TYPES) { data ->
            cont.resume(data)
            // The saved sync time is endDate, captured before the fetch began. Data arriving
            // during the fetch falls into the next window. If the callback never fires, the
            // coroutine stays suspended and nothing is saved.
            sharedPrefs.setLastGoogleFitSyncMillis(endDate)
        }
    }

    private fun HealthData.mapToApiModel() = HealthAppData(
        activeTime = activeTime,
        calories = calories,
        distance = distance,
        flights = flightsClimbed,
        logTime = logTime,
        type = HealthApp.GOOGLE,
        logTimeOffset = logTimeOffset,
        sleepDuration = sleepDuration,
        sleepQuality = sleepQuality,
        heartRate = heartRate,
        steps = steps
    )

    private fun isGoogleFitSyncDue(): Boolean {
        val now = TimeUtils.now()
        val lastSync = sharedPrefs.getLastGoogleFitSyncMillis()

        if (lastSync == 0L) {
            // Without patient info, the start falls back to now, so trialStartDate < now is false
            // and no first sync happens.
            val trialStartDate = sharedPrefs.getPatientInfo()?.trialStart?.let { getDateAtMidnight(it).time } ?: now
            return trialStartDate < now
        }

        // With a 5-minute interval, a last sync at 10:00:00 and now at 10:04:59 gives diff 299000,
        // which is under 300000, so the sync is not yet due.
        val diff = now - lastSync
        return diff >= SYNC_INTERVAL_MS
    }

    companion object {
        private val SYNC_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5)
        /**
         * Spread as varargs into fetchData. All six types are requested in a single call.
         */
        private val GOOGLE_FIT_DATA_TYPES = arrayOf(
            GoogleFitDataType.FLIGHTS,
            GoogleFitDataType.STEPS,
            GoogleFitDataType.CALORIES,
            GoogleFitDataType.DISTANCE,
            GoogleFitDataType.ACTIVE_TIME,
            GoogleFitDataType.SLEEP
        )
    }
}
