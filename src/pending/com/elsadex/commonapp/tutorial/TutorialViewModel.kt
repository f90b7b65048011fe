/*
 * Creates an anonymous account for the tutorial and publishes its progress through a StateFlow.
 * createAccount builds a timestamped device key and registers a user with it. It then fetches a
 * token for that key, saves the credentials, user and token, and emits the user. On any failure it
 * logs analytics and emits the throwable. setFlags and reset copy the current state, while
 * createAccount builds a new one.
 */
package com.elsadex.commonapp.tutorial

import analytics.AppAnalytics

import androidx.lifecycle.ViewModel

import com.elsadex.common.model.LegalDocsResponse
import com.elsadex.common.model.User
import com.elsadex.commonapp.model.UserCredentials

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import preferences.AppPreferences
import preferences.putData

import repository.CadenceRepository

import retrofit2.HttpException

import uistate.TutorialUiState

class TutorialViewModel(
    private val appAnalytics: AppAnalytics,
    private val appPreferences: AppPreferences,
    private val cadenceRepository: CadenceRepository,
) : ViewModel() {

    var legalDocs: LegalDocsResponse? = null

    private val state = MutableStateFlow(TutorialUiState())
    val uiState = state.asStateFlow()

    suspend fun createAccount(udid: String?) {
        appAnalytics.logEventWithParams("tutorial viewed")
        appAnalytics.logEvent("account create")
        state.update {
            // A new state, so an earlier user, error or flags go back to their defaults.
            TutorialUiState(inProgress = true)
        }

        // A null or empty udid gets a random UUID instead.
        val clientUdid = if (udid.isNullOrEmpty()) {
            // create a udid using a uuid generator
            UUID.randomUUID().toString()
        } else {
            // use the given udid
            udid
        }
        // The device id, a dash, then the local time as 14 digits down to the second.
        val envTimekey =
            "$clientUdid-${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis())}"

        // use a password UUID that is unique across sessions
        val password = UUID.randomUUID().toString()

        // A failure at any step, even getToken after the user exists, lands in the catch.
        try {
            val user = cadenceRepository.api.createUser(
                User(
                    udid = envTimekey,
                    password = password
                )
            )
            user.id?.let {
                appAnalytics.setUserId(it)
            }
            // Must match the udid sent above so the login pairs with the same password.
            val userName = "Anonymous:${envTimekey}"
            val token = cadenceRepository.getToken(userName, password)
            appAnalytics.logEvent("account success")
            // Reached only once a token was obtained.
            appPreferences.run {
                saveCredentials(UserCredentials(userName, password))
                sharedPreferences.putData("key_user", user)
                saveToken(token)
            }
            state.update {
                TutorialUiState(
                    user = user,
                    inProgress = false
                )
            }
        } catch (throwable: Throwable) {
            appAnalytics.logError(throwable, Thread.currentThread().stackTrace)
            // An Int HTTP status for HttpException, otherwise the string "Unknown".
            val serverError = if (throwable is HttpException) {
                throwable.code()
            } else {
                "Unknown"
            }
            val params = listOf(
                "clientUdid" to envTimekey,
                "serverError" to serverError
            )
            appAnalytics.logEventWithParams("account error", *params.toTypedArray())
            state.update {
                TutorialUiState(
                    throwable = throwable
                )
            }
        }
    }

    /**
     * Both default to false, so a call with no arguments clears both.
     */
    fun setFlags(isHcp: Boolean = false, is2fa: Boolean = false) {
        state.update {
            it.copy(
                isHcp = isHcp,
                is2fa = is2fa,
            )
        }
    }

    /**
     * Clears only the error, keeping the user and flags.
     */
    fun reset() {
        state.update {
            it.copy(
                throwable = null,
            )
        }
    }
}
