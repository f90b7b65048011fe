/*
 * Retries a request that got an authentication challenge by returning it with a new access token,
 * or returns null to give up. authenticate runs under the instance lock and first checks whether
 * another thread has already stored a different token, reusing it if so. Otherwise it exchanges
 * the stored refresh token. It falls back to a password login with saved credentials when there is
 * no refresh token or the refresh is rejected with 400 or 401. Each new token is saved to
 * SharedPrefs before the rebuilt request is returned.
 */
package com.elsadex.cadence.network

import app.extensions.addAuthorizationHeader
import app.cadence.service.CadenceServiceWrapper
import com.elsadex.common.model.User
import com.elsadex.commonapp.network.model.Token
import com.elsadex.cadence.util.SharedPrefs
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.HttpException

class RefreshTokenAuthenticator(
    private val sharedPrefs: SharedPrefs,
    private val cadenceService: CadenceServiceWrapper,
) : Authenticator {

    /**
     * Uses runBlocking because OkHttp calls authenticate synchronously on its own thread, so the
     * suspend login has to finish before a request can be returned.
     */
    private fun doLogin(
        email: String,
        password: String,
    ): Token =
        runBlocking {
            @Suppress("BlockingMethodInNonBlockingContext")
            cadenceService.loginWithPassword(email, password)
        }

    private fun doRefreshToken(refreshToken: String): Token =
        runBlocking {
            @Suppress("BlockingMethodInNonBlockingContext")
            cadenceService.refreshAccessToken(refreshToken)
        }

    private fun loginWithStoredCredentials(response: Response): Request? {
        val creds = sharedPrefs.getCredentials()
        // Missing credentials become empty strings, so the login call still runs, and any error it
        // raises is caught below and turns into null.
        val email = creds.first ?: ""
        val password = creds.second ?: ""
        return try {
            val loginResponse = doLogin(email, password)
            sharedPrefs.saveToken(loginResponse)
            // A password login also fetches and stores the current user. An exception there is
            // caught by the same handler and makes this method return null.
            updateUser()
            response.request()
                .newBuilder()
                .apply { addAuthorizationHeader(loginResponse.accessToken) }
                .build()
        } catch (ex: Exception) {
            null
        }
    }

    private fun refreshOrFallBack(
        refreshToken: String,
        response: Response,
    ): Request? {
        return try {
            val newToken = doRefreshToken(refreshToken)
            sharedPrefs.saveToken(newToken)
            response.request()
                .newBuilder()
                .apply { addAuthorizationHeader(newToken.accessToken) }
                .build()
        } catch (httpEx: HttpException) {
            // Only a 400 or 401 from the refresh call falls back to a password login. Other HTTP
            // codes and non-HTTP errors return null.
            if (httpEx.code() in 400..401 && sharedPrefs.hasStoredCredentials()) {
                return loginWithStoredCredentials(response)
            }
            null
        } catch (ex: Exception) {
            null
        }
    }

    private fun updateUser() {
        runBlocking {
            val currentUser: User = cadenceService.getUser()
            @Suppress("BlockingMethodInNonBlockingContext")
            sharedPrefs.saveUser(currentUser)
        }
    }

    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {
        // Capture the token before locking to detect a refresh done by another thread
        val beforeToken = sharedPrefs.getToken()
        synchronized(this) {
            val afterToken = sharedPrefs.getToken()
            if (beforeToken != afterToken) {
                // Another thread already refreshed; reuse updated token access
                return sharedPrefs.getToken()?.accessToken?.let {
                    response.request().newBuilder().apply { addAuthorizationHeader(it) }.build()
                }
            }
            // A missing token or refresh token becomes an empty string, which skips the refresh
            // step.
            val refreshToken = beforeToken?.refreshToken ?: ""
            if (refreshToken.isNotEmpty()) {
                return refreshOrFallBack(refreshToken, response)
            }
            if (sharedPrefs.hasStoredCredentials()) {
                return loginWithStoredCredentials(response)
            }
            // With neither a refresh token nor stored credentials, null makes OkHttp hand the
            // challenge response back to the caller.
            return null
        }
    }
}
