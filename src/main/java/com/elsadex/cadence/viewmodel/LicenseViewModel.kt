/*
 * Connects the license screens to the Cadence service. The show and decline methods only fire
 * one-shot events. The two accept methods call the service inside launchWithCallback and then fire
 * their accepted event. Each accept method returns its Job, and the error event is handed to
 * launchWithCallback.
 */
package com.elsadex.cadence.viewmodel

import app.cadence.service.CadenceServiceWrapper
import app.extensions.launchWithCallback
import app.extensions.trigger
import com.elsadex.cadence.util.SingleLiveEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class LicenseViewModel(
  private val cadenceService: CadenceServiceWrapper,
  mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

  /* Accepted terms of service */
  open val termsOfServiceAccepted: SingleLiveEvent<Unit> = SingleLiveEvent()
  /* Ask to accept terms of service */
  open val showTermsOfServiceRequested: SingleLiveEvent<Unit> = SingleLiveEvent()
  /* License agreement was declined */
  open val licenseDeclined: SingleLiveEvent<Unit> = SingleLiveEvent()
  /* Ask to accept privacy policy */
  open val showPrivacyPolicyRequested: SingleLiveEvent<Unit> = SingleLiveEvent()
  /* Accepted privacy policy */
  open val privacyPolicyAccepted: SingleLiveEvent<Unit> = SingleLiveEvent()

  open val error: SingleLiveEvent<Throwable> = SingleLiveEvent()

  /**
   * termsOfServiceAccepted is triggered only after the service call returns, so if that call
   * throws, the event is never fired.
   */
  open fun acceptTermsOfServiceTwo(): Job = launchWithCallback(error = error) {
    cadenceService.acceptTermsOfServiceTwo()
    termsOfServiceAccepted.trigger()
  }

  open fun requestShowPrivacyPolicy() {
    showPrivacyPolicyRequested.trigger()
  }

  /**
   * Declining only notifies observers, and the service is never called here.
   */
  open fun declineLicense() {
    licenseDeclined.trigger()
  }

  open fun requestShowTermsOfService(){
    showTermsOfServiceRequested.trigger()
  }

  /**
   * Same order as for terms: privacyPolicyAccepted fires only after the service call completes.
   */
  open fun acceptPrivacyPolicyTwo(): Job = launchWithCallback(error = error) {
      cadenceService.acceptPrivacyPolicyTwo()
    privacyPolicyAccepted.trigger()
  }

}
