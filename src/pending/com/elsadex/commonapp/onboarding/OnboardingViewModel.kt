/*
 * Drives the onboarding screens through one StateFlow of OnboardingState, which starts at
 * StartState and is replaced wholesale on each step. Choosing QR activation sets the qrSelected
 * flag and shows QrScanState. Accepting the privacy policy records it and then loads the terms of
 * use. Accepting the terms either stops at a DCC prompt or marks onboarding complete, and the
 * qrSelected flag decides which activation type is logged. The accept methods read docsMetadata
 * and legalDocs, so both lateinit fields must be assigned before either accept method is called,
 * or Kotlin throws UninitializedPropertyAccessException.
 */
package com.elsadex.commonapp.onboarding

import analytics.AppAnalytics
import androidx.lifecycle.ViewModel
import com.elsadex.common.model.DocType
import com.elsadex.common.model.DocsMetadata
import com.elsadex.common.model.LegalDocsResponse
import com.elsadex.common.model.TrialStage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import preferences.AppPreferences
import preferences.putObject
import repository.CadenceRepository
import state.ActivationCompletedState
import state.ActivationSelectionState
import state.DccPromptState
import state.ErrorType
import state.LegalDocumentState
import state.OnboardingState
import state.QrScanState
import state.StartState
import usecase.UserDeactivationUseCase
import java.util.TimeZone

class OnboardingViewModel(
    private val cadenceRepository: CadenceRepository,
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences,
    private val userDeactivationUseCase: UserDeactivationUseCase
) : ViewModel() {

    private val mutableState = MutableStateFlow<OnboardingState>(StartState())
    val state: StateFlow<OnboardingState> = mutableState.asStateFlow()

    lateinit var docsMetadata: List<DocsMetadata>
    lateinit var legalDocs: LegalDocsResponse
    var qrSelected: Boolean = false
    var pendingDocVersion: String? = null

    fun selectQrActivation() {
        qrSelected = true
        appAnalytics.logEvent("activation selection", "type" to "qr")
        mutableState.update { QrScanState }
    }

    fun clearSelection() {
        mutableState.update { ActivationSelectionState() }
    }

    suspend fun acceptPrivacyPolicy() {
        appAnalytics.logEvent("privacy notice response", "response" to "accept")
        val docType = DocType.PRIVACY_POLICY
        // If no metadata entry's name equals the enum constant name, version is null and is passed
        // on as null.
        val version = docsMetadata.find { it.name == docType.name }?.latestVersion
        // This call sits outside the try block, so a failure here reaches the caller and does not
        // produce the error state below.
        cadenceRepository.acceptDocument(docType, version)
        try {
            // The value returned here becomes the content of the terms screen.
            val termsVersion = cadenceRepository.acceptTermsOfUse(legalDocs.termOfUse)
            mutableState.update {
                LegalDocumentState(
                    docType = DocType.TERMS_OF_USE,
                    content = termsVersion
                )
            }
        } catch (throwable: Throwable) {
            // On failure the terms screen is still shown, with a LoadingError and no content.
            appAnalytics.logError(throwable, Thread.currentThread().stackTrace)
            mutableState.update {
                LegalDocumentState(
                    error = ErrorType.LoadingError,
                    docType = DocType.TERMS_OF_USE
                )
            }
        }
    }

    suspend fun acceptTermsOfUse() {
        appAnalytics.logEvent("terms of use response", "response" to "accept")
        val docType = DocType.TERMS_OF_USE
        val version = docsMetadata.find { it.name == docType.name }?.latestVersion
        cadenceRepository.acceptDocument(docType, version)

        val patientTrialStage = appPreferences.trialStage()
        val coldPatientInfo = appPreferences.coldPatientInfo()
        val patient = appPreferences.patient()
        // The DCC prompt appears only for a cold install that has no stored cold patient info, and
        // it returns before onboarding is marked complete.
        if (patientTrialStage == TrialStage.ColdInstall && coldPatientInfo == null) {
            appAnalytics.logEvent("dcc prompt", "response" to "yes")
            mutableState.update { DccPromptState() }
            return
        }

        appAnalytics.logEvent("dcc prompt", "response" to "no")
        appAnalytics.logEvent("activation completed", "type" to if (qrSelected) "qr" else "phone number")

        // The greeting name comes from the cold patient info for cold installs and from the stored
        // patient otherwise, and it may be null.
        val firstName = when (patientTrialStage) {
            TrialStage.ColdInstall -> coldPatientInfo?.firstName
            else -> patient?.firstName
        }
        appPreferences.setWhatsNewSeen(true)
        appPreferences.setOnboardingComplete(true)
        // The "whats_new" key is also written directly to shared preferences, with apply() saving
        // it asynchronously.
        appPreferences.sharedPreferences.edit().putBoolean("whats_new", false).apply()
        mutableState.update { ActivationCompletedState(firstName) }
    }

    suspend fun completeActivation() {
        val patientTrialStage = cadenceRepository.currentTrialStage()
        // The trial stage is reported to analytics only when an activation date is stored.
        appPreferences.activationDate()?.let { activationDate ->
            appAnalytics.setTrialStage(activationDate, patientTrialStage)
        }
        // Non-cold stages push the device time zone ID, fetch and store the patient, and return
        // before the cold-install branch.
        if (patientTrialStage != TrialStage.ColdInstall) {
            cadenceRepository.api.updatePatientTimeZone(mapOf("patientTZ" to TimeZone.getDefault().id))
            val patient = cadenceRepository.api.fetchPatient()
            appPreferences.savePatient(patient)
            appAnalytics.trackPatient(patient)
            appPreferences.setTrialStage(patientTrialStage)
            return
        }

        // Cold installs keep the fetched patient info under the "cold_patient" preference key
        val coldPatientInfo = cadenceRepository.fetchColdPatientInfo()
        // A null result leaves any previously stored cold patient info in place.
        if (coldPatientInfo != null) {
            appPreferences.sharedPreferences.putObject("cold_patient", coldPatientInfo)
        }
        // In both branches the trial stage is saved after the patient data.
        appPreferences.setTrialStage(patientTrialStage)
    }
}
