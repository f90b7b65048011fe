/*
 * Exposes a patient's info, settings and trial range to observers: each public call launches one
 * cadence-service request through launchWithCallback, hands it the shared isLoading and error
 * events, and writes the result into a LiveData.
 */
package com.elsadex.cadence.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.getMidnightOffset
import app.extensions.launchWithCallback
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.shortcuts.referenceCard.model.PatientSettings
import com.elsadex.cadence.util.DateFormatter
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.Date

open class TrialViewModel(
    private val cadenceService: CadenceServiceWrapper,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

	/**
	 * Holds the start and end dates sent to the service; it is set only after setTrialPeriodRange
	 * returns, so a thrown call leaves it unchanged.
	 */
	open val startTrialResponse = MutableLiveData<Pair<Date, Date>>()
	open val endTrialResponse = MutableLiveData<Date>()

	open val isLoading = SingleLiveEvent<Boolean>()
	open val error = SingleLiveEvent<Throwable>()

	open val patientInfo = MutableLiveData<PatientInfo>()

	/**
	 * Writable only here; outside code reads it through the read-only patientSettings.
	 */
	private val _patientSettings = MutableLiveData<PatientSettings>()
	open val patientSettings: LiveData<PatientSettings>
		get() = _patientSettings

	open fun fetchPatientInfo(): Job =
		launchWithCallback(isLoading, error) {
			patientInfo.value = cadenceService.getPatient()
		}

	open fun startTrial(trialEndPeriod: Int): Job =
		launchWithCallback(isLoading, error) {
			val start = DateFormatter.now().time.getMidnightOffset()
			// Start and end each read the clock separately; only the end passes trialEndPeriod to
			// getMidnightOffset.
			val end = DateFormatter.now().time.getMidnightOffset(trialEndPeriod)
			cadenceService.setTrialPeriodRange(start, end)
			startTrialResponse.value = Pair(start, end)
		}

	open fun updatePatientSettings(): Job =
		launchWithCallback(isLoading, error) {
			_patientSettings.value = cadenceService.getPatientSettings()
		}

}
