/*
 * The screen shown follows one piece of state, the number kept in phone: load shows the phone
 * check while it is null and the code entry once it is set. sendCode sets it only when the backend
 * answers OK, requestNewCode clears it, and verifyCode needs it, so a code can only be checked
 * after a number was accepted. Refusals the backend reports come back as string resources on
 * phoneError or codeError, and the loading flag and error LiveData are handed to
 * launchWithCallback. A valid code ends in onActivated, which saves the trial stage and the
 * patient before the last navigation.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.launchWithCallback
import app.extensions.trigger
import app.extensions.unmaskPhone
import app.extensions.validPhoneNumber
import com.elsadex.cadence.R
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import com.elsadex.common.model.TrialStage
import com.elsadex.commonapp.network.model.PhoneCheckResponse
import com.elsadex.commonapp.network.model.PhoneRegisterResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The phone self-activation: the patient's number goes to the backend, which texts a code to it;
 * the code the patient enters is checked there, and a match activates the patient, whose stage
 * and trial are then fetched. Each step is a [navigation] event that the activity shows.
 */
class PhoneActivationViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    val navigation = SingleLiveEvent<PhoneActivationViewEvent>()
    /** The activated patient. */
    val patientInfo = MutableLiveData<PatientInfo>()
    val dismissed = SingleLiveEvent<Unit>()
    val loading = MutableLiveData<Boolean>()
    val error = SingleLiveEvent<Throwable>()
    /** Why the number was refused, as a string resource. */
    val phoneError = SingleLiveEvent<Int>()
    /** Why the code was refused, as a string resource. */
    val codeError = SingleLiveEvent<Int>()

    /** The number the code was sent to, digits only; null until the backend took one. */
    var phone: String? = null
        private set

    /** Shows the phone check, or the code entry once a code was sent. */
    fun load() {
        navigation.value = if (phone == null) PhoneCheck else CodeEntry
    }

    fun onTermsRequested() {
        navigation.value = TermsOfService
    }

    fun onTermsAccepted() {
        // The acceptance is stored before load, so the next screen still follows from phone; for
        // example, it is the code entry if a code was already sent.
        sharedPrefs.setTermsOfServiceAccepted(true)
        load()
    }

    fun onPrivacyPolicyRequested() {
        navigation.value = PrivacyPolicy
    }

    fun dismiss() = dismissed.trigger()

    /** A ten-digit number is sent to the backend, which texts it a code; any other is refused here. */
    fun sendCode(number: String) {
        // Checked on the device before any request, so an invalid number makes no backend call and
        // never reaches launchWithCallback.
        if (!number.validPhoneNumber()) {
            phoneError.value = R.string.msg_phone_invalid
            return
        }
        launchWithCallback(loading, error) {
            // unmaskPhone reduces the masked input; the same string is sent and, on OK, kept in
            // phone for verifyCode.
            val digits = number.unmaskPhone()
            when (cadenceService.registerByPhone(digits).status) {
                PhoneRegisterResponse.Status.OK -> {
                    phone = digits
                    navigation.value = CodeEntry
                }
                PhoneRegisterResponse.Status.MultiplePhones -> phoneError.value = R.string.msg_phone_multiple
                PhoneRegisterResponse.Status.MaxRequestsReached -> phoneError.value = R.string.msg_phone_max_requests
            }
        }
    }

    /** Back to the phone check, to have a new code sent. */
    fun requestNewCode() {
        phone = null
        navigation.value = NewCodeRequest
    }

    fun verifyCode(code: String) = launchWithCallback(loading, error) {
        // With no number yet, the coroutine ends without a call and without an error event.
        val number = phone ?: return@launchWithCallback
        when (cadenceService.verifySmsCode(number, code).status) {
            PhoneCheckResponse.Status.Valid -> onActivated()
            PhoneCheckResponse.Status.CodeExpired -> codeError.value = R.string.msg_code_expired
            PhoneCheckResponse.Status.CodeInvalid -> codeError.value = R.string.msg_code_invalid
            PhoneCheckResponse.Status.MaxAttemptsReached -> codeError.value = R.string.msg_code_max_attempts
            // The number belongs to several patients, so no one care team can be shown.
            else -> navigation.value = NoContacts
        }
    }

    /** A patient whom no clinic knows stays a cold install and has no care team to show. */
    private suspend fun onActivated() {
        // Read before saveTrialStage overwrites it, so wasColdInstall tells whether the patient
        // was a cold install before this activation.
        val wasColdInstall = sharedPrefs.getTrialStage() == TrialStage.ColdInstall
        val stage = cadenceService.getTrialStage()
        sharedPrefs.saveTrialStage(stage)
        // Still a cold install after activation: no patient is fetched and patientInfo stays
        // unset.
        if (stage == TrialStage.ColdInstall) {
            navigation.value = NoContacts
            return
        }
        val info = cadenceService.getPatient()
        sharedPrefs.savePatientInfo(info)
        patientInfo.value = info
        // The confirmation carries the first name, or an empty one when the patient has none, and
        // the stage from before activation.
        navigation.value = ColdInstallConfirmation(info.firstName.orEmpty(), wasColdInstall)
    }
}
