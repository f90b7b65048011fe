/*
 * Data-free singleton PhoneActivationViewEvent; there is only ever one instance.
 */
package com.elsadex.cadence.viewmodel

object PrivacyPolicy : PhoneActivationViewEvent()
