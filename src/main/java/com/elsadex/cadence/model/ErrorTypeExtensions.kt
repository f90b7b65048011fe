/*
 * Turns any Throwable into an ErrorType. Unknown-host failures become NoNetworkError, HTTP
 * failures become a ServerError built from the response's error body, and everything else becomes
 * GenericError. parseError prefers the JSON body, keeps unparseable text as the description, and
 * uses the response message when the body is null or empty.
 */
@file:JvmName("ErrorTypeKt")

package com.elsadex.cadence.model

import com.elsadex.cadence.model.response.ErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.UnknownHostException
import retrofit2.HttpException

val Throwable.errorType: ErrorType
    get() {
        return when (this) {
            is UnknownHostException -> NoNetworkError
            is HttpException -> {
                val errorResponse = parseError(this)
                ServerError(errorResponse.error, errorResponse.description)
            }
            else -> GenericError
        }
    }

private fun parseError(exception: HttpException): ErrorResponse {
    val errorBody = exception.response()?.run { errorBody()?.run { string() } }
    if (errorBody.isNullOrEmpty()) {
        // With no body, the response message becomes the description, so ServerError.message still
        // has text.
        return ErrorResponse(null, exception.response()?.message())
    }
    // An unparseable body is passed on as the description
    return try {
        Gson().fromJson(errorBody, ErrorResponse::class.java)
    } catch (ignored: JsonSyntaxException) {
        ErrorResponse(null, errorBody)
    } catch (ignored: IOException) {
        ErrorResponse(null, errorBody)
    }
}
