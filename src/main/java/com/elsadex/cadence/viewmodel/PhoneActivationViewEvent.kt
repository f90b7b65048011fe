package com.elsadex.cadence.viewmodel

/**
 * The screens of the phone self-activation. Sealed: only the events of this package extend it,
 * and none of them is made from outside.
 */
sealed class PhoneActivationViewEvent
