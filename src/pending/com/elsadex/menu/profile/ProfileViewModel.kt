/*
 * Builds the profile screen state from stored patient data and exposes it as a read-only flow.
 * loadProfile logs a view event, may refresh the patient from the API, then rereads storage to
 * derive the name, initials, eligibility and trial dates. A failed refresh puts an error into the
 * state, and it stays there until resetState clears it.
 */
package com.elsadex.menu.profile

import androidx.lifecycle.ViewModel
import com.elsadex.common.model.TrialStage
import com.elsadex.common.model.localTrialEndDate
import com.elsadex.common.model.localTrialStartDate
import com.elsadex.menu.model.ProfileSource
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import x6.ProfileApi
import x6.ProfileEventBus
import x6.ProfileStorage
import z6.ProfileError
import z6.ProfileUiState

class ProfileViewModel(
    private val profileApi: ProfileApi,
    private val profileEventBus: ProfileEventBus,
    private val profileStorage: ProfileStorage,
) : ViewModel() {

    /**
     * Starts empty and idle, and only loadProfile and resetState change it.
     */
    private val uiState = MutableStateFlow(
        ProfileUiState(
            fullName = "",
            initials = "",
            isEligibleForClinicalTrials = false,
            trialStartDate = "",
            trialEndDate = "",
            isLoading = false,
            error = null,
        )
    )
    val uiStateFlow: StateFlow<ProfileUiState> = uiState.asStateFlow()

    /**
     * Clears only the error, leaving name, dates and the loading flag as they are.
     */
    fun resetState() = uiState.update { it.copy(error = null) }

    suspend fun loadProfile(source: ProfileSource) {
        profileEventBus.analytics.logEvent("profile viewed")

        val firstName = profileStorage.firstName()
        // The last name falls back from the saved patient to coldPatientFlow() and then to empty,
        // so an empty last name leaves a trailing space in fullName.
        val lastName = profileStorage.patient()?.lastName ?: profileStorage.coldPatientFlow()?.lastName ?: ""
        val fullName = "$firstName $lastName"

        // Any trial stage other than these three counts as eligible.
        val isEligibleForClinicalTrials = profileStorage.trialStage() !in listOf(
            TrialStage.ColdInstall,
            TrialStage.EducatedLead,
            TrialStage.OpportunityCandidate,
        )

        // The refresh runs only for eligible users arriving from a notification; otherwise the
        // block does nothing and loading is never set.
        runCatching {
            if (isEligibleForClinicalTrials && source == ProfileSource.NOTIFICATION) {
                uiState.update { it.copy(isLoading = true) }
                val patient = profileApi.fetchPatient()
                profileStorage.savePatient(patient)

                uiState.update { it.copy(isLoading = false) }
            }
        }.onFailure {
            // Any failure from the fetch or the save is logged and then mapped: an unknown host
            // means no network, and anything else becomes a generic error.
            profileEventBus.analytics.logException(it, Thread.currentThread().stackTrace)
            val error = when (it) {
                is UnknownHostException -> ProfileError.NoNetworkConnection
                else -> ProfileError.GenericError
            }
            uiState.update { it.copy(isLoading = false, error = error) }
        }

        // Storage is read after the refresh so that freshly saved dates are used; if the fetch
        // failed, whatever was stored earlier is shown.
        val patient = profileStorage.patient()
        // A date is shown only if it is non-zero and its zone id is set; a missing patient fails
        // the zone check and gives Not scheduled.
        val trialStartDate = if (patient?.localTrialStartDate != 0L && patient?.trialStartZoneId != null) {
            SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(Date(patient?.localTrialStartDate ?: 0L))
        } else {
            "Not scheduled"
        }

        val endPatient = profileStorage.patient()
        val trialEndDate = if (endPatient?.localTrialEndDate != 0L && endPatient?.trialEndZoneId != null) {
            SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(Date(endPatient?.localTrialEndDate ?: 0L))
        } else {
            "Not scheduled"
        }

        // Initials come from the first characters of the first and last words of the name
        val parts = fullName.split(" ")
        // At least two words are needed: "Ana Lee" gives "AL", while "Ana " splits into "Ana" and
        // "" and gives just "A".
        val initials = parts
            .takeIf { it.size >= 2 }
            ?.let { "${it.first().firstOrNull()?.toString().orEmpty()}" + "${it.last().firstOrNull()?.toString().orEmpty()}" }
            ?: ""

        // Builds a fresh state but carries over isLoading and error, so an error set above
        // survives; fullName is trimmed only here.
        uiState.update {
            ProfileUiState(
                fullName = fullName.trim(),
                initials = initials,
                isEligibleForClinicalTrials = isEligibleForClinicalTrials,
                trialStartDate = trialStartDate,
                trialEndDate = trialEndDate,
                isLoading = it.isLoading,
                error = it.error,
            )
        }
    }
}
