package com.garteren.library.android.ipg.remote

/**
 * A failed device request, carrying the device error code ("%04X", or an "ffxx" code of this
 * library) that decided how it is reported.
 */
open class NapiException(val errorCode: String?, message: String?) : Exception(message)

/**
 * The request failed for good; the upload stops.
 */
class AbortException(code: String, message: String) : NapiException(code, message)

/**
 * The data of this request is left out; the upload goes on.
 */
class SkipException(code: String) : NapiException(code, "Skipped: $code")

/**
 * The request may succeed when tried again.
 */
class RetryException(code: String? = null, message: String) : NapiException(code, message)

/**
 * The upload failed for want of a network.
 */
class NetworkException : Exception()
