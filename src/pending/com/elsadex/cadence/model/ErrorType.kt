package com.elsadex.cadence.model

/**
 * Closed set that errorType maps every Throwable to: NoNetworkError, ServerError or GenericError.
 */
sealed class ErrorType
