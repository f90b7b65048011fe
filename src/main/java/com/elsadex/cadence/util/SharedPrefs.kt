/*
 * Declares the app's persistent storage as one interface. It also adds Kotlin properties over some
 * getter and setter pairs, so callers can read and assign values such as morningReminderTime
 * directly. These properties hold no state of their own; each access calls the interface method.
 * Several model types are imported under other names: PatientSafetyCard here is MriCard,
 * PatientTravelCard is TravelCard, MedicalDevicesResponse is MedicalCard, DigitalCareCard is
 * ColdPatientInfo and PatientEducationTeamInfo is EducationTeamInfo.
 */
package com.elsadex.cadence.util

import com.elsadex.common.model.TrialStage
import com.elsadex.common.model.User
import com.elsadex.commonapp.network.model.Token
import com.elsadex.shortcuts.referenceCard.model.MedicalCard as MedicalDevicesResponse
import com.elsadex.shortcuts.referenceCard.model.MriCard as PatientSafetyCard
import com.elsadex.shortcuts.referenceCard.model.TravelCard as PatientTravelCard
import com.elsadex.shortcuts.referenceCard.model.ReferenceCard
import com.elsadex.cadence.model.order.patches.LastOrderResponse
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.common.model.ColdPatientInfo as DigitalCareCard
import com.elsadex.connect.model.EducationTeamInfo as PatientEducationTeamInfo
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.shortcuts.referenceCard.model.PatientSettings
import com.elsadex.cadence.model.tracking.SummaryTherapyUpload

/** The check-in reminder times, in epoch millis. */
var SharedPrefs.morningReminderTime: Long
    get() = getCheckInMorningReminderTime()
    set(value) = setCheckInMorningReminderTime(value)

/**
 * Backed by the check-in evening reminder getter and setter, in the same units as the morning
 * time.
 */
var SharedPrefs.eveningReminderTime: Long
    get() = getCheckInEveningReminderTime()
    set(value) = setCheckInEveningReminderTime(value)

/** The articles the patient has read, by id. */
var SharedPrefs.readArticles: Set<String>
    get() = getReadArticles()
    set(value) = saveReadArticles(value)

/**
 * A nullable cache of the medical devices card, read and written through the interface.
 */
var SharedPrefs.medicalDevices: MedicalDevicesResponse?
    get() = getMedicalDevices()
    set(value) = saveMedicalDevices(value)

/**
 * Stored apart from medicalDevices, so both must be written for the cache time to match the cached
 * data.
 */
var SharedPrefs.medicalDevicesCachedAt: Long
    get() = getMedicalDevicesLastUpdate()
    set(value) = setMedicalDevicesLastUpdate(value)

/** The signed-in patient's account. */
val SharedPrefs.patient: User
    get() = getUser()

/**
 * The app's stored state: tokens, credentials, the user and what the screens cache between runs.
 */
interface SharedPrefs {
    fun saveToken(token: Token)
    // AuthViewModel.completeAccountSetup checks this for null to decide between signing in and
    // loading the user.
    fun getToken(): Token?
    fun saveCredentials(clientId: String?, password: String?)
    // The first value is the login (client id) and the second the password. Either may be null,
    // and callers destructure them in that order.
    fun getCredentials(): Pair<String?, String?>
    fun hasStoredCredentials(): Boolean
    // AuthViewModel sets this to true only after the patient info has been stored.
    fun isUserAuthenticated(): Boolean
    fun setUserAuthenticated(authenticated: Boolean)
    fun saveUser(user: User)
    // Non-null by its type, unlike getPatientInfo; the patient extension property reads through
    // it.
    fun getUser(): User
    fun clearUser()
    fun saveAlternativeAddress(address: ShippingAddress?)
    fun getAlternativeAddress(): ShippingAddress?
    fun saveSalesForceAddress(address: ShippingAddress?)
    fun getSalesForceAddress(): ShippingAddress?
    fun saveShippingAddress(address: ShippingAddress)
    fun getShippingAddress(): ShippingAddress?
    fun isPrivacyPolicyAccepted(): Boolean
    fun setPrivacyPolicyAccepted(accepted: Boolean)
    fun isTermsOfServiceAccepted(): Boolean
    fun setTermsOfServiceAccepted(accepted: Boolean)

    /** Both legal documents count as not accepted again. */
    fun clearLicenseAcceptance() {
        setTermsOfServiceAccepted(false)
        setPrivacyPolicyAccepted(false)
    }
    fun saveMedicalDevices(response: MedicalDevicesResponse?)
    fun getMedicalDevices(): MedicalDevicesResponse?
    fun getMedicalDevicesLastUpdate(): Long
    fun setMedicalDevicesLastUpdate(timestamp: Long)
    fun isArticleAnimationShown(): Boolean
    fun markArticleAnimationShown()
    fun saveLastOrder(order: LastOrderResponse)
    fun getLastOrder(): LastOrderResponse?
    fun saveTravelCard(travelCard: PatientTravelCard)
    fun getTravelCard(): PatientTravelCard?
    fun saveSummaryTherapyUpload(value: SummaryTherapyUpload)
    // Non-null by its type, unlike most getters here, so callers always get a status to show.
    fun getSummaryTherapyUpload(): SummaryTherapyUpload
    fun saveTrialStage(value: TrialStage)
    // Also non-null, so there is always a stage to read.
    fun getTrialStage(): TrialStage
    fun isTrialExtended(): Boolean
    fun setTrialExtended(value: Boolean)
    fun saveDigitalCareCard(value: DigitalCareCard)
    fun getDigitalCareCard(): DigitalCareCard?
    fun isTherapyUploadCardShown(): Boolean
    fun setTherapyUploadCardShown(value: Boolean)
    fun wasAssessmentCardShown(): Boolean
    fun setAssessmentCardShown(value: Boolean)
    fun saveReadArticles(articles: Set<String>)
    // Backs the readArticles property.
    fun getReadArticles(): Set<String>
    fun savePatientInfo(patientInfo: PatientInfo)
    // Nullable by type, unlike getUser; AuthViewModel stores it in completeUserSetup.
    fun getPatientInfo(): PatientInfo?
    fun getSalesforcePatientInfo(): PatientInfo?
    fun saveSalesforcePatientInfo(info: PatientInfo)
    fun getSafetyCard(): PatientSafetyCard?
    fun saveSafetyCard(safetyCard: PatientSafetyCard)
    fun getReferenceCard(): ReferenceCard?
    fun saveReferenceCard(card: ReferenceCard?)
    fun shouldShowInputGoalPrompt(): Boolean
    fun setShouldShowInputGoalPrompt(value: Boolean)
    fun getGoogleFitLastUploadTimestamp(): Long
    fun setGoogleFitLastUploadTimestamp(value: Long)
    fun getSalesforcePatientSettings(): PatientSettings
    fun saveSalesforcePatientSettings(patientSettings: PatientSettings)
    fun isPermCandidateJourney(): Boolean
    // Takes no argument: this interface has no method that switches the journey off on its own.
    fun enablePermCandidateJourney()
    fun getPatientEducationTeamInfo(): PatientEducationTeamInfo?
    fun savePatientEducationTeamInfo(value: PatientEducationTeamInfo)
    // These four methods back the morning and evening reminder properties, in epoch millis.
    fun getCheckInMorningReminderTime(): Long
    fun setCheckInMorningReminderTime(time: Long)
    fun getCheckInEveningReminderTime(): Long
    fun setCheckInEveningReminderTime(time: Long)
    fun hasCheckInReminderTime(): Boolean
    fun clearCheckInReminderTime()
    fun clearAll()
    fun getDigitalCardSubmitTimestamp(): Long
    fun setDigitalCardSubmitTimestamp(value: Long)
    fun hasAttemptedTherapyUpload(): Boolean
    fun setHasAttemptedTherapyUpload(value: Boolean)
    fun setUploadActive(active: Boolean)
}
