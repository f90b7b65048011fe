/*
 * A data-free singleton PhoneActivationViewEvent, so every reference is one instance.
 */
package com.elsadex.cadence.viewmodel

object TermsOfService : PhoneActivationViewEvent()
