/*
 * Persists app state in Android SharedPreferences, storing most objects as Gson JSON strings and
 * storing flags, timestamps and one string set as native values. Data lives in two places. The
 * injected preferences hold the user record, credentials, consent and display flags. Per-user
 * values go to a separate file named by the id of the user currently saved under "key_user". That
 * file is looked up again through getUser() on every access, so saveUser must run before per-user
 * data is written or read, and replacing or clearing the user changes which file those calls
 * reach.
 */
package com.elsadex.cadence.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit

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
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import app.crypto.keystore.KeyStoreCipher

/**
 * Every JSON getter here follows the same rule. A missing key or an empty string yields null or
 * the stated default, and a JsonSyntaxException from malformed JSON is caught and yields that same
 * fallback, so callers never see a parse failure.
 */
class SharedPreferencesDataStore(
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val encryptionImpl: KeyStoreCipher
) : SharedPrefs {

    companion object {
        private val logTag = "SharedPreferencesDataStore"
    }

    // Preferences file scoped to the currently stored user
    private val userPreferences: SharedPreferences
        get() = context.getSharedPreferences(getUser().id, Context.MODE_PRIVATE)

    /**
     * This flag is true only after saveCredentials has run on this store. It decides whether
     * getCredentials decrypts the two stored strings or returns them exactly as stored.
     */
    private val isCredentialEncryptionEnabled: Boolean
        get() = sharedPreferences.getBoolean("key_user_credentials_encryption_flag", false)

    /**
     * Serializes with a new Gson per call and writes through the core-ktx edit block, which
     * applies the change: the in-memory value is visible at once and the disk write happens in the
     * background. A null value is written as the text "null", which the getters parse back to
     * null.
     */
    private fun <T> SharedPreferences.putJson(key: String, value: T) {
        edit {
            putString(key, Gson().toJson(value))
        }
    }

    /**
     * The token goes to the per-user file, so a token saved while one user is stored is not
     * returned after a different user is saved.
     */
    override fun saveToken(token: Token) {
        userPreferences.putJson("key_token", token)
    }

    override fun getToken(): Token? {
        try {
            return userPreferences.getString("key_token", null)?.let {
                if (it.isNotEmpty()) Gson().fromJson(
                    it,
                    Token::class.java
                ) else null
            }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    /**
     * Both values are encrypted and the flag is set in one edit, so the encrypted strings and the
     * flag become visible together.
     */
    override fun saveCredentials(clientId: String?, password: String?) {
        sharedPreferences.edit {
            putString("key_client_id", encryptionImpl.encrypt(clientId))
            putString("pwd", encryptionImpl.encrypt(password))
            putBoolean("key_user_credentials_encryption_flag", true)
        }
    }

    /**
     * For example, after saveCredentials("id", "pw") the flag is true and both stored strings are
     * decrypted on the way out. If the keys were written without the flag, the raw strings come
     * back unchanged. In the encrypted branch a missing key passes null into decrypt.
     */
    override fun getCredentials(): Pair<String?, String?> {

        return if (isCredentialEncryptionEnabled) {
            val clientId = encryptionImpl.decrypt(sharedPreferences.getString("key_client_id", null))
            val password = encryptionImpl.decrypt(sharedPreferences.getString("pwd", null))
            Pair(clientId, password)
        } else {
            val clientId = sharedPreferences.getString("key_client_id", null)
            val password = sharedPreferences.getString("pwd", null)
            Pair(clientId, password)
        }
    }

    /**
     * Checks only that both stored strings exist and are non-empty. It does not decrypt them, so
     * the answer is the same whether or not the encryption flag is set.
     */
    override fun hasStoredCredentials(): Boolean {
        return sharedPreferences.getString("key_client_id", null)?.isNotEmpty() == true &&
                sharedPreferences.getString("pwd", null)?.isNotEmpty() == true
    }

    override fun isUserAuthenticated(): Boolean {
        return sharedPreferences.getBoolean("key_user_authenticated", false)
    }

    override fun setUserAuthenticated(authenticated: Boolean) {
        sharedPreferences.edit { putBoolean("key_user_authenticated", authenticated) }
    }

    /**
     * Overwrites the whole user record, which also changes the per-user file that every
     * userPreferences access resolves to.
     */
    override fun saveUser(user: User) {
        Log.d(logTag, "==> Saving user: $user")
        sharedPreferences.putJson("key_user", user)
    }

    /**
     * Never returns null: an absent key, the empty string left by clearUser, or malformed JSON all
     * give a fresh User(). Because userPreferences calls this on every access, that default user
     * then also names the per-user file.
     */
    override fun getUser(): User {
        try {
            return sharedPreferences.getString("key_user", null)?.let {
                if (it.isNotEmpty()) Gson().fromJson(it, User::class.java) else null
            } ?: User()
        } catch (exception: JsonSyntaxException) {
            return User()
        }
    }

    /**
     * Writes an empty string instead of removing the key, and getUser treats that the same as
     * absence. After this call, per-user reads and writes go to the file named by a default User's
     * id, not the previous user's file.
     */
    override fun clearUser() {
        sharedPreferences.edit { putString("key_user", "") }
    }

    /**
     * Accepts null, which is stored as JSON "null", so getAlternativeAddress then returns null
     * just as if nothing had been saved.
     */
    override fun saveAlternativeAddress(address: ShippingAddress?) {
        userPreferences.putJson("key_alternative_address", address)
    }

    override fun getAlternativeAddress(): ShippingAddress? {
        try {
            return userPreferences.getString("key_alternative_address", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, ShippingAddress::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveSalesForceAddress(address: ShippingAddress?) {
        userPreferences.putJson("key_sales_force_address", address)
    }

    override fun getSalesForceAddress(): ShippingAddress? {
        try {
            return userPreferences.getString("key_sales_force_address", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, ShippingAddress::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveShippingAddress(address: ShippingAddress) {
        userPreferences.putJson("key_shipping_address", address)
    }

    override fun getShippingAddress(): ShippingAddress? {
        try {
            return userPreferences.getString("key_shipping_address", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, ShippingAddress::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun isPrivacyPolicyAccepted(): Boolean {
        return sharedPreferences.getBoolean("privacy_policy_accepted", false)
    }

    override fun setPrivacyPolicyAccepted(accepted: Boolean) {
        sharedPreferences.edit { putBoolean("privacy_policy_accepted", accepted) }
    }

    override fun isTermsOfServiceAccepted(): Boolean {
        return sharedPreferences.getBoolean("terms_of_service_accepted", false)
    }

    override fun setTermsOfServiceAccepted(accepted: Boolean) {
        sharedPreferences.edit { putBoolean("terms_of_service_accepted", accepted) }
    }

    override fun saveMedicalDevices(response: MedicalDevicesResponse?) {
        userPreferences.putJson("key_medical_devices", response)
    }

    override fun getMedicalDevices(): MedicalDevicesResponse? {
        try {
            return userPreferences.getString("key_medical_devices", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, MedicalDevicesResponse::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    /**
     * Returns 0 when no update time has been stored in the current user's file.
     */
    override fun getMedicalDevicesLastUpdate(): Long {
        return userPreferences.getLong("key_medical_devices_last_update", 0L)
    }

    override fun setMedicalDevicesLastUpdate(timestamp: Long) {
        userPreferences.edit { putLong("key_medical_devices_last_update", timestamp) }
    }

    override fun isArticleAnimationShown(): Boolean {
        return sharedPreferences.getBoolean("key_article_animation", false)
    }

    override fun markArticleAnimationShown() {
        sharedPreferences.edit { putBoolean("key_article_animation", true) }
    }

    override fun saveLastOrder(order: LastOrderResponse) {
        userPreferences.putJson("key_last_order", order)
    }

    override fun getLastOrder(): LastOrderResponse? {
        try {
            return userPreferences.getString("key_last_order", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, LastOrderResponse::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveTravelCard(travelCard: PatientTravelCard) {
        userPreferences.putJson("key_travel_card", travelCard)
    }

    override fun getTravelCard(): PatientTravelCard? {
        try {
            return userPreferences.getString("key_travel_card", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, PatientTravelCard::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveSummaryTherapyUpload(value: SummaryTherapyUpload) {
        userPreferences.putJson("key_summary_therapy_upload", value)
    }

    /**
     * Unlike most object getters here, this one never returns null; a missing, empty or unparsable
     * entry yields a new default SummaryTherapyUpload.
     */
    override fun getSummaryTherapyUpload(): SummaryTherapyUpload {
        try {
            return userPreferences.getString("key_summary_therapy_upload", null)
                ?.let {
                    if (it.isNotEmpty()) Gson().fromJson(
                        it,
                        SummaryTherapyUpload::class.java
                    ) else null
                } ?: SummaryTherapyUpload()
        } catch (exception: JsonSyntaxException) {
            return SummaryTherapyUpload()
        }
    }

    override fun saveTrialStage(value: TrialStage) {
        userPreferences.putJson("key_trial_stage", value)
    }

    /**
     * Falls back to TrialStage.ColdInstall whenever the current user's file holds no valid stage,
     * including right after a different user is saved.
     */
    override fun getTrialStage(): TrialStage {
        try {
            return userPreferences.getString("key_trial_stage", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, TrialStage::class.java) else null }
                ?: TrialStage.ColdInstall
        } catch (exception: JsonSyntaxException) {
            return TrialStage.ColdInstall
        }
    }

    /**
     * Unlike the trial stage, this flag is in the injected preferences. It is therefore shared
     * across saved users and removed by clearAll, while the stage is not.
     */
    override fun isTrialExtended(): Boolean {
        return sharedPreferences.getBoolean("key_trial_is_extended", false)
    }

    override fun setTrialExtended(value: Boolean) {
        sharedPreferences.edit { putBoolean("key_trial_is_extended", value) }
    }

    /**
     * Stored in the injected preferences rather than the per-user file, so this card does not
     * change when the saved user changes.
     */
    override fun saveDigitalCareCard(value: DigitalCareCard) {
        sharedPreferences.putJson("key_digital_care_card", value)
    }

    override fun getDigitalCareCard(): DigitalCareCard? {
        try {
            return sharedPreferences.getString("key_digital_care_card", null)
                ?.let {
                    if (it.isNotEmpty()) Gson().fromJson(it, DigitalCareCard::class.java) else null
                }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun isTherapyUploadCardShown(): Boolean {
        return sharedPreferences.getBoolean("key_therapy_upload_card_was_shown", false)
    }

    override fun setTherapyUploadCardShown(value: Boolean) {
        sharedPreferences.edit { putBoolean("key_therapy_upload_card_was_shown", value) }
    }

    override fun wasAssessmentCardShown(): Boolean {
        return sharedPreferences.getBoolean("key_assessment_card_was_shown", false)
    }

    override fun setAssessmentCardShown(value: Boolean) {
        sharedPreferences.edit { putBoolean("key_assessment_card_was_shown", value) }
    }

    override fun saveReadArticles(articles: Set<String>) {
        sharedPreferences.edit { putStringSet("key_read_articles", articles) }
    }

    /**
     * An empty set is returned when no set was ever saved.
     */
    override fun getReadArticles(): Set<String> {
        return sharedPreferences.getStringSet("key_read_articles", null)
            ?: setOf()
    }

    /**
     * Writes the same JSON form that putJson would produce, so getPatientInfo parses it in the
     * same way.
     */
    override fun savePatientInfo(patientInfo: PatientInfo) {
        sharedPreferences.edit { putString("key_patient_info", Gson().toJson(patientInfo)) }
    }

    override fun getPatientInfo(): PatientInfo? {
        try {
            return sharedPreferences.getString("key_patient_info", null)
                ?.let {
                    if (it.isNotEmpty()) Gson().fromJson(it, PatientInfo::class.java) else null
                }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun getSalesforcePatientInfo(): PatientInfo? {
        try {
            return sharedPreferences.getString("key_salesforce_patient_info", null)
                ?.let {
                    if (it.isNotEmpty()) Gson().fromJson(it, PatientInfo::class.java) else null
                }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveSalesforcePatientInfo(info: PatientInfo) {
        sharedPreferences.putJson("key_salesforce_patient_info", info)
    }

    override fun getSafetyCard(): PatientSafetyCard? {
        try {
            return userPreferences.getString("key_safety_card", null)
                ?.let {
                    if (it.isNotEmpty()) Gson()
                        .fromJson(it, PatientSafetyCard::class.java) else null
                }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveSafetyCard(safetyCard: PatientSafetyCard) {
        userPreferences.putJson("key_safety_card", safetyCard)
    }

    override fun getReferenceCard(): ReferenceCard? {
        try {
            return userPreferences.getString("key_reference_card", null)
                ?.let { if (it.isNotEmpty()) Gson().fromJson(it, ReferenceCard::class.java) else null }
        } catch (exception: JsonSyntaxException) {
            return null
        }
    }

    override fun saveReferenceCard(card: ReferenceCard?) {
        userPreferences.putJson("key_reference_card", card)
    }

    /**
     * Defaults to true, unlike the other flags here, so the prompt counts as due until it is
     * explicitly set to false.
     */
    override fun shouldShowInputGoalPrompt(): Boolean {
        return sharedPreferences.getBoolean("key_should_show_input_goal_prompt", true)
    }

    override fun setShouldShowInputGoalPrompt(value: Boolean) {
        sharedPreferences.edit { putBoolean("key_should_show_input_goal_prompt", value) }
    }

    override fun getGoogleFitLastUploadTimestamp(): Long {
        return sharedPreferences.getLong("key_google_fit_last_upload_timestamp", 0L)
    }

    override fun setGoogleFitLastUploadTimestamp(value: Long) {
        sharedPreferences.edit { putLong("key_google_fit_last_upload_timestamp", value) }
    }

    /**
     * Returns a default PatientSettings instead of null when nothing valid is stored.
     */
    override fun getSalesforcePatientSettings(): PatientSettings {
        try {
            return sharedPreferences.getString("key_salesforce_patient_settings", null)
                ?.let {
                    if (it.isNotEmpty()) Gson()
                        .fromJson(it, PatientSettings::class.java) else null
                }
                ?: PatientSettings()
        } catch (exception: JsonSyntaxException) {
            return PatientSettings()
        }
    }

    override fun saveSalesforcePatientSettings(
        patientSettings: PatientSettings
    ) {
        sharedPreferences.putJson("key_salesforce_patient_settings", patientSettings)
    }

    /**
     * This per-user flag has only an enabling setter here. Once set, it stays true in that user's
     * file, which clearAll does not touch.
     */
    override fun isPermCandidateJourney(): Boolean {
        return userPreferences.getBoolean("key_perm_candidate_journey", false)
    }

    override fun enablePermCandidateJourney() {
        userPreferences.edit {
            putBoolean("key_perm_candidate_journey", true)
        }
    }

    /**
     * The try sits inside the let here, but the outcome matches the other getters: absent, empty
     * or malformed JSON all give null.
     */
    override fun getPatientEducationTeamInfo(): PatientEducationTeamInfo? {
        return sharedPreferences.getString("key_patient_education_team_info", null)
            ?.let {
                try {
                    if (it.isNotEmpty()) Gson().fromJson(
                        it,
                        PatientEducationTeamInfo::class.java
                    ) else null
                } catch (exception: JsonSyntaxException) {
                    null
                }
            }
    }

    override fun savePatientEducationTeamInfo(
        value: PatientEducationTeamInfo
    ) {
        sharedPreferences.putJson("key_patient_education_team_info", value)
    }

    override fun getCheckInMorningReminderTime(): Long {
        return sharedPreferences.getLong("key_check_in_morning_reminder_time", 0L)
    }

    override fun setCheckInMorningReminderTime(time: Long) {
        sharedPreferences.edit { putLong("key_check_in_morning_reminder_time", time) }
    }

    override fun getCheckInEveningReminderTime(): Long {
        return sharedPreferences.getLong("key_check_in_evening_reminder_time", 0L)
    }

    override fun setCheckInEveningReminderTime(time: Long) {
        sharedPreferences.edit { putLong("key_check_in_evening_reminder_time", time) }
    }

    /**
     * Looks only at the morning key. For example, after setCheckInEveningReminderTime(t) alone,
     * this returns false while getCheckInEveningReminderTime returns t.
     */
    override fun hasCheckInReminderTime(): Boolean {
        return sharedPreferences.contains("key_check_in_morning_reminder_time")
    }

    /**
     * Removes both times in one edit, after which hasCheckInReminderTime is false and both getters
     * return 0.
     */
    override fun clearCheckInReminderTime() {
        sharedPreferences.edit {
            remove("key_check_in_morning_reminder_time")
            remove("key_check_in_evening_reminder_time")
        }
    }

    /**
     * Clears only the injected preferences: the stored user, credentials, flags and shared JSON
     * values. Per-user files are untouched, and because the user record is gone, later per-user
     * access resolves to a default User's file.
     */
    override fun clearAll() {
        sharedPreferences.edit { clear() }
    }

    /**
     * Kept in the per-user file, so each saved user has its own timestamp; 0 means none has been
     * stored.
     */
    override fun getDigitalCardSubmitTimestamp(): Long {
        return userPreferences.getLong("key_digital_card_submit_timestamp", 0L)
    }

    override fun setDigitalCardSubmitTimestamp(value: Long) {
        userPreferences.edit {
            putLong("key_digital_card_submit_timestamp", value)
        }
    }

    override fun hasAttemptedTherapyUpload(): Boolean {
        return sharedPreferences.getBoolean("key_user_has_attempted_therapy_upload", false)
    }

    override fun setHasAttemptedTherapyUpload(value: Boolean) {
        sharedPreferences.edit {
            putBoolean("key_user_has_attempted_therapy_upload", value)
        }
    }

    override fun setUploadActive(active: Boolean) {
        sharedPreferences.edit {
            putBoolean("key_upload_active", active)
        }
    }
}
