/*
 * Drives sign-in along two paths and reports results only through one-shot LiveData events that
 * the screens observe. On the splash screen, initBranchSession sorts the launch link and login
 * turns the stored credentials into a token. During onboarding, createAccount,
 * completeAccountSetup and completeUserSetup run in that order, sharing the credentials, token and
 * user kept in SharedPrefs. completeAccountSetup runs once to get a token and again to load the
 * user. Every job runs on the base class's dispatcher, Main by default, so event values are set
 * from there. Each failure goes to its own error event instead of being thrown.
 */
package com.elsadex.cadence.viewmodel

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.getNetworkTimeout
import app.extensions.launchWithErrorHandler
import app.extensions.trigger
import com.elsadex.cadence.model.response.userinfo.PatientInfo
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.SingleLiveEvent
import com.elsadex.common.model.User
import com.elsadex.commonapp.network.model.Token
import com.google.gson.Gson
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Signs the patient in: from a magic link on the splash screen, or during onboarding, either by
 * creating an anonymous account or by activating the account a magic link carries.
 */
class AuthViewModel(
    private val cadenceService: CadenceServiceWrapper,
    private val sharedPrefs: SharedPrefs,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    /** Why creating or setting up the account failed, and for which device. */
    data class AccountErrorInfo(val clientUdid: String?, val serverError: Throwable)

    /**
     * The private events are exposed read-only through the accessor functions below. The public
     * events further down can be set by anyone holding the model.
     */
    private val proceed = SingleLiveEvent<Unit>()
    private val continueWithoutLink = SingleLiveEvent<Unit>()
    private val linkFailure = SingleLiveEvent<Throwable>()
    private val validLink = SingleLiveEvent<Pair<User, JSONObject>>()
    private val invalidLink = SingleLiveEvent<JSONObject>()
    private val initFailure = SingleLiveEvent<Pair<String, JSONObject?>>()
    private val linkExpired = SingleLiveEvent<Throwable>()
    private val loginFailure = SingleLiveEvent<Throwable>()
    private val token = SingleLiveEvent<Token>()

    val accountCreated = SingleLiveEvent<User>()
    val accountCreateFailed = SingleLiveEvent<User>()
    val accountTokenReceived = SingleLiveEvent<Token>()
    val userLoaded = SingleLiveEvent<User>()
    val accountErrorInfo = SingleLiveEvent<AccountErrorInfo>()

    val userEmail = MutableLiveData<String>()
    val magicLinkActivated = SingleLiveEvent<Unit>()
    val changePasswordError = SingleLiveEvent<Throwable>()
    val activationCompleted = SingleLiveEvent<Unit>()
    val activatePatientError = SingleLiveEvent<Throwable>()
    val tokenReceived = SingleLiveEvent<Token>()
    val patientInfoLoaded = SingleLiveEvent<PatientInfo>()
    val timezoneUpdateError = SingleLiveEvent<Throwable>()
    val userFetched = SingleLiveEvent<User>()
    val userFetchError = SingleLiveEvent<Throwable>()

    /**
     * Set by createAccount and reused in the error reports of the later setup steps; it stays null
     * if createAccount has not run on this instance.
     */
    private var deviceId: String? = null

    fun proceedEvent(): LiveData<Unit> = proceed
    fun continueEvent(): LiveData<Unit> = continueWithoutLink
    fun linkError(): LiveData<Throwable> = linkFailure
    fun validMagicLink(): LiveData<Pair<User, JSONObject>> = validLink
    fun invalidMagicLink(): LiveData<JSONObject> = invalidLink
    fun branchInitError(): LiveData<Pair<String, JSONObject?>> = initFailure
    fun activationLinkExpired(): LiveData<Throwable> = linkExpired
    fun loginError(): LiveData<Throwable> = loginFailure
    fun loginToken(): LiveData<Token> = token

    /**
     * A launch without a link goes on as usual; a link is valid when it carries a login and a
     * password. No answer within the SDK's network timeout counts as a failed session.
     */
    fun initBranchSession(branch: Branch, data: Uri?, activity: Activity): Job {
        // Set by the SDK callback so the timeout job can tell whether an answer came. An answer
        // arriving after the timeout still fires its own event.
        var answered = false
        branch.initSession(object : Branch.BranchReferralInitListener {
            override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
                answered = true
                // The first matching case wins: an SDK error, then a launch without a clicked link
                // (including null params), then a link that is parsed as a User.
                when {
                    error != null -> initFailure.value = error.message to referringParams
                    referringParams?.optBoolean("+clicked_branch_link") != true -> continueWithoutLink.trigger()
                    else -> {
                        // The link's parameters are read as a User by field name. A parse failure
                        // is sent as linkFailure and ends the callback with no other event.
                        val user = try {
                            Gson().fromJson(referringParams.toString(), User::class.java)
                        } catch (e: Exception) {
                            linkFailure.value = e
                            return
                        }
                        // A link whose clientId or password is null or empty is reported with its
                        // raw params as invalid.
                        if (user.clientId.isNullOrEmpty() || user.password.isNullOrEmpty()) {
                            invalidLink.value = referringParams
                        } else {
                            validLink.value = user to referringParams
                        }
                    }
                }
            }
        }, data, activity)
        // This job is not cancelled when the answer comes; it finds answered set and does nothing.
        // The returned Job lets the caller cancel it, and clearing the model cancels it too.
        return launch {
            delay(branch.getNetworkTimeout())
            if (!answered) initFailure.value = "No answer from the link service" to null
        }
    }

    /** Signs in with the stored credentials; a refused password means the link has expired. */
    fun login(): Job = launchWithErrorHandler(error = {
        if (it is HttpException && it.code() in 400..401) linkExpired.value = it else loginFailure.value = it
    }) {
        // Both 400 and 401 count as an expired link; any other error, HTTP or not, goes to
        // loginFailure. The helper stores the token before this event fires.
        token.value = signInWithStoredCredentials()
    }

    /** Signs in with the stored login and password, and keeps the token. */
    private suspend fun signInWithStoredCredentials(): Token {
        val (login, password) = sharedPrefs.getCredentials()
        // A missing login or password is sent as an empty string. The token is saved before it is
        // returned, so completeAccountSetup later finds getToken() non-null.
        return cadenceService.loginWithPassword(login ?: "", password ?: "").also { sharedPrefs.saveToken(it) }
    }

    /**
     * Registers an anonymous account for this device. A 409 answer reports the user already stored
     * in SharedPrefs instead of an error; any other failure goes to accountErrorInfo with the
     * device id.
     */
    fun createAccount(deviceId: String, requestId: String): Job = launchWithErrorHandler(error = {
        if (it is HttpException && it.code() == 409) accountCreateFailed.value = sharedPrefs.getUser()
        else accountErrorInfo.value = AccountErrorInfo(deviceId, it)
    }) {
        this@AuthViewModel.deviceId = deviceId
        // The credentials are stored before registering, so the sign-in in completeAccountSetup
        // finds them even when registering fails with 409.
        sharedPrefs.saveCredentials(deviceId, requestId)
        val user = cadenceService.registerAnonymously(deviceId, requestId)
        // The user is saved before the event fires, so observers can already read it from
        // SharedPrefs.
        sharedPrefs.saveUser(user)
        accountCreated.value = user
    }

    /** First signs the new account in, then, once a token is stored, loads its user. */
    fun completeAccountSetup(): Job = launchWithErrorHandler(error = { accountErrorInfo.value = AccountErrorInfo(deviceId, it) }) {
        // Each call does one step. With no stored token, it only signs in and reports
        // accountTokenReceived. The next call, with the token now stored, loads and saves the user
        // and reports userLoaded.
        if (sharedPrefs.getToken() == null) {
            accountTokenReceived.value = signInWithStoredCredentials()
        } else {
            val user = cadenceService.getUser()
            sharedPrefs.saveUser(user)
            userLoaded.value = user
        }
    }

    /**
     * The last onboarding step. If loading the patient fails, the authenticated flag stays
     * unchanged and accountErrorInfo fires instead of proceed.
     */
    fun completeUserSetup(): Job = launchWithErrorHandler(error = { accountErrorInfo.value = AccountErrorInfo(deviceId, it) }) {
        sharedPrefs.savePatientInfo(cadenceService.getPatient())
        sharedPrefs.setUserAuthenticated(true)
        proceed.trigger()
    }

    /** The account of the magic link, already signed in on the splash screen: its e-mail. */
    fun startMagicLink(): Job = launchWithErrorHandler(error = { userFetchError.value = it }) {
        val user = cadenceService.getUser()
        // Falls back to the clientId when the account has no e-mail.
        userEmail.value = user.emailId ?: user.clientId
    }

    fun onLicenseAccepted() {
        // Only passes the acceptance on as an event; nothing is stored here.
        magicLinkActivated.trigger()
    }

    /** Replaces the link's one-time password with a new one, kept encrypted on the device. */
    fun sendMagicLink(): Job = launchWithErrorHandler(error = { changePasswordError.value = it }) {
        val (login, password) = sharedPrefs.getCredentials()
        // A random UUID, 36 characters with dashes, becomes the new password.
        val newPassword = UUID.randomUUID().toString()
        cadenceService.changePassword(login ?: "", password ?: "", newPassword)
        // Saved only after changePassword returns, so a failed call leaves the stored credentials
        // as they were.
        sharedPrefs.saveCredentials(login, newPassword)
        activationCompleted.trigger()
    }

    /**
     * Exchanges the activation code and pid of the launch link for a token.
     */
    fun activatePatient(): Job = launchWithErrorHandler(error = { activatePatientError.value = it }) {
        // The link that started the app: the splash screen's session left it with the SDK.
        val params = Branch.getInstance().latestReferringParams
        // optString does not throw on a missing key, so a missing code or pid is sent as empty
        // text instead of failing here.
        val newToken = cadenceService.activatePatient(params.optString("activationCode"), params.optString("pid"))
        // The token is saved before tokenReceived fires.
        sharedPrefs.saveToken(newToken)
        tokenReceived.value = newToken
    }

    /** Sets the patient's time zone to the device's; the patient comes back with it. */
    fun updatePatientTimezone(): Job = launchWithErrorHandler(error = { timezoneUpdateError.value = it }) {
        // TimeZone.getDefault().id is the device's zone id, for example "Europe/Paris".
        patientInfoLoaded.value = cadenceService.updatePatient(TimeZone.getDefault().id)
    }

    fun fetchUser(): Job = launchWithErrorHandler(error = { userFetchError.value = it }) {
        // Unlike completeAccountSetup, this does not save the fetched user to SharedPrefs.
        userFetched.value = cadenceService.getUser()
    }
}
