/*
 * Builds a read-only debug snapshot from AppPreferences. The snapshot covers onboarding and trial
 * state, trial dates, user id, tokens, credentials and article ids. The state is computed once
 * when the view model is constructed and exposed as a StateFlow. The events flow has no emitter in
 * the code shown.
 */
package com.elsadex.commonapp.debug

import analytics.AppAnalytics

import androidx.lifecycle.ViewModel

import com.elsadex.common.model.localTrialEndDate
import com.elsadex.common.model.localTrialStartDate

import dagger.hilt.android.lifecycle.HiltViewModel

import debug.DebugState

import java.text.SimpleDateFormat
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import preferences.AppPreferences

@HiltViewModel
class DebugViewModel @Inject constructor(
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences,
) : ViewModel() {
    // Debug state
    private val _state = MutableStateFlow(buildState())
    val state = _state.asStateFlow()

    // Debug events
    private val _events = MutableSharedFlow<String>()
    val events = _events.asSharedFlow()

    fun buildState(): DebugState {
        val activationModalShown =
            appPreferences.sharedPreferences.getBoolean("key_activation_modal_shown", false)

        val startPatient = appPreferences.getPatient()
        // Yields "N/A" in three cases: there is no patient, the start timestamp is 0, or no zone
        // id is stored. The elvis operator turns the no-patient null into "N/A". Otherwise the
        // local start date is formatted as two-digit month, two-digit day and four-digit year in
        // the device locale.
        val trialStartDate =
            (if (startPatient != null) {
                val localTrialStartDate = startPatient.localTrialStartDate
                if (startPatient.trialStartDate != 0L && startPatient.trialStartZoneId != null) {
                    SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(localTrialStartDate)
                } else {
                    "N/A"
                }
            } else {
                null
            }) ?: "N/A"

        // The patient is read again here, and the end-date logic mirrors the start-date branch
        // above.
        val endPatient = appPreferences.getPatient()
        val trialEndDate =
            (if (endPatient != null) {
                val localTrialEndDate = endPatient.localTrialEndDate
                if (endPatient.trialEndDate != 0L && endPatient.trialEndZoneId != null) {
                    SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(localTrialEndDate)
                } else {
                    "N/A"
                }
            } else {
                null
            }) ?: "N/A"

        val isOnboarded = appPreferences.isOnboarded()
        val trialStage = appPreferences.getTrialStage()
        val coldInstallPatientExists = appPreferences.getColdInstallPatient() != null
        val patientExists = appPreferences.getPatient() != null
        val info =
            "Is user onboarded: $isOnboarded\nTrial stage: $trialStage\nCold Install Patient exists: " +
                "$coldInstallPatientExists\nPatient exists: $patientExists\nTrial start date: $trialStartDate" +
                "\nTrial end date: $trialEndDate\n"

        val userId = appPreferences.getUserId()
        // getToken() is called once per field; either value is null when no token is stored.
        val accessToken = appPreferences.getToken()?.accessToken
        val refreshToken = appPreferences.getToken()?.refreshToken
        val credentials = appPreferences.getUserCredentials()
        val contents = appPreferences.getCampaignTask()?.contents ?: emptyList()
        // Example: content ids "a" and "b" with done id 5 give "All articles ids: a\nb\nDone
        // articles ids: 5". With no campaign task, the first prefix still appears alone, followed
        // by a newline.
        val articles =
            contents.joinToString(separator = "\n", prefix = "All articles ids: ") { it.id } + "\n" +
                appPreferences.getDoneArticleIds()
                    .joinToString(separator = "\n", prefix = "Done articles ids: ") { it.toString() }

        // The arguments are positional, so their order must match DebugState's constructor.
        return DebugState(
            activationModalShown,
            info,
            userId,
            accessToken,
            refreshToken,
            credentials,
            articles,
        )
    }
}
