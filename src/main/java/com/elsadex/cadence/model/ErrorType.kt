package com.elsadex.cadence.model

/**
 * Closed set that errorType maps every Throwable to: NoNetworkError, ServerError or GenericError.
 */
sealed class ErrorType

object NoNetworkError : ErrorType()

/**
 * The error and description the backend sent; message prefers the description.
 */
data class ServerError(val error: String?, val description: String?) : ErrorType() {
    val message: String?
        get() = description ?: error
}

object GenericError : ErrorType()
