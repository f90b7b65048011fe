package com.elsadex.cadence.viewmodel

/**
 * Private constructor blocks subclassing and instantiation from outside this class body.
 */
abstract class NonInstantiableBase private constructor()
