/*
 * An OkHttp interceptor that writes the outcome of each call to one shared field, which other code
 * can poll.
 */
package com.elsadex.cadence.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Records how the last call through the client ended: no response, an error status, or none.
 */
class RemoteError : Interceptor {

    enum class GeneralError { NONE, NO_RESPONSE, ERROR_STATUS }

    /**
     * Volatile because calls run on OkHttp's threads while the field is read elsewhere. With calls
     * in parallel, it holds the outcome of whichever call finished last.
     */
    @Volatile
    var code: GeneralError = GeneralError.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            code = GeneralError.NO_RESPONSE
            // Rethrown so that the call still fails for its caller.
            throw e
        }
        code = if (response.isSuccessful) GeneralError.NONE else GeneralError.ERROR_STATUS
        return response
    }
}
