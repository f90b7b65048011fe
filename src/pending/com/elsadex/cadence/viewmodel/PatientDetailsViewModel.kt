/*
 * Holds the patient-details screen's state as one-shot observable events. UI code calls the open
 * methods, which either fire an event directly or, for the two service calls, launch work through
 * launchWithCallback with isLoading and error and then publish the result. The trial duration sits
 * in a private field between selection and posting, so setSelectedTrialDuration must run before
 * postSelectedTrialDuration for a chosen value to be emitted. Every member is open, and the main
 * dispatcher can be swapped through the constructor.
 */
package com.elsadex.cadence.viewmodel

import app.cadence.service.CadenceServiceWrapper
import app.extensions.launchWithCallback
import app.extensions.trigger
import com.elsadex.cadence.model.AccountInfo
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class PatientDetailsViewModel(
    private val cadenceService: CadenceServiceWrapper,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {
    open val requestLicenseAgreement = SingleLiveEvent<Unit>()

    open val qrCodeScanInitiated = SingleLiveEvent<Unit>()
    open val qrCodeScanResult = SingleLiveEvent<String>()
    open val qrCodeCorrect = SingleLiveEvent<Unit>()
    open val qrCodeIncorrect = SingleLiveEvent<Unit>()
    open val qrCodeConnectionError = SingleLiveEvent<Unit>()

    open fun postQrCodeScanResult(result: String) {
        qrCodeScanResult.value = result
    }

    open fun askForLicenseAgreement() = requestLicenseAgreement.trigger()
    open fun registerSalesforce(login: String): Job = launchWithCallback(
        isLoading,
        error
    ) { registerSalesforceResponse.value = cadenceService.registerSalesforce(login) }

    open val qrCodeScanStarted = SingleLiveEvent<Unit>()
    open val requestTrialDuration = SingleLiveEvent<Unit>()
    open fun askForTrialDuration() = requestTrialDuration.trigger()
    /**
     * Only fires qrCodeScanStarted; no PDF is produced here.
     */
    open fun requestHealthDataPdf() = qrCodeScanStarted.trigger()

    /**
     * Defaults to 1, so posting without a selection emits 1; setting 3 and then posting emits 3,
     * and posting again emits 3 again.
     */
    private var trialDuration = 1

    // Emits the selected trial duration once the selection is finished.
    open val allDone = SingleLiveEvent<Int>()
    open fun setSelectedTrialDuration(duration: Int) {
        trialDuration = duration
    }

    open fun postSelectedTrialDuration() {
        allDone.value = trialDuration
    }

    open val isLoading = SingleLiveEvent<Boolean>()

    open val patientInfo = SingleLiveEvent<PatientInfo>()
    /**
     * Passes isLoading and error to launchWithCallback, and patientInfo is assigned only once the
     * service call returns.
     */
    open fun loadPatientInfo(id: String): Job = launchWithCallback(
        isLoading,
        error
    ) { patientInfo.value = cadenceService.getSalesforcePatientInfo(id) }

    open val error = SingleLiveEvent<Throwable>()
    open val registerSalesforceResponse = SingleLiveEvent<AccountInfo>()

    open fun notifyQrCodeConnectionError() = qrCodeConnectionError.trigger()
    open fun notifyQrCodeCorrect() = qrCodeCorrect.trigger()
    open fun notifyQrCodeIncorrect() = qrCodeIncorrect.trigger()
    open fun notifyQrCodeScanInitiated() = qrCodeScanInitiated.trigger()
}
