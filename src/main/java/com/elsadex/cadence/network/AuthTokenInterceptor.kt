/*
 * Attaches the stored access token to outgoing requests through the addAuthorizationHeader
 * extension. Requests pass unchanged in three cases: no token is stored, the request already has
 * an Authorization header, or it has a non-empty No-Authentication header.
 */
package com.elsadex.cadence.network

import com.elsadex.cadence.util.SharedPrefs

import app.extensions.addAuthorizationHeader

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthTokenInterceptor (private val sharedPrefs: SharedPrefs): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (isAccessTokenMissing(sharedPrefs) || hasAuthorizationHeader(request) || hasNoAuthenticationHeader(request)) {
            return chain.proceed(request)
        }

        return request.newBuilder().apply {
            addAuthorizationHeader(sharedPrefs.getToken()?.accessToken.toString())
        }.build().run(chain::proceed)
    }

    private fun hasAuthorizationHeader(request: Request): Boolean = request.header("Authorization").isNullOrEmpty().not()

    /**
     * The No-Authentication marker stays on the request. Only its presence with a non-empty value
     * matters.
     */
    private fun hasNoAuthenticationHeader(request: Request): Boolean = request.header("No-Authentication").isNullOrEmpty().not()

    private fun isAccessTokenMissing(sharedPrefs: SharedPrefs): Boolean {
        val accessToken = sharedPrefs.getToken()?.accessToken
        return accessToken.isNullOrEmpty()
    }
}
