/*
 * Declares a single stateless instance of a phone activation view event.
 */
package com.elsadex.cadence.viewmodel

object PhoneCheck : PhoneActivationViewEvent()
