/*
 * Tests the networking and preferences services from the app's Koin modules against the test
 * backend: token use and refresh, encrypted credential storage, reminder flags and error
 * classification. The private signIn registers a user, saves it and the login token in SharedPrefs
 * and returns the prefs, so later calls in the test run signed in.
 */
package app.di

import android.preference.PreferenceManager
import app.BackendTest
import app.cadence.service.CadenceServiceWrapper
import com.elsadex.cadence.model.GenericError
import com.elsadex.cadence.model.NoNetworkError
import com.elsadex.cadence.model.ServerError
import com.elsadex.cadence.model.errorType
import com.elsadex.cadence.util.SharedPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import java.net.UnknownHostException
import java.security.KeyStore
import java.security.interfaces.RSAPublicKey

/** The network core as the app's Koin modules build it, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkCoreTest : BackendTest() {

    /**
     * runBlocking lets the suspending service calls run in a plain test, and returns the prefs as
     * the block's last expression.
     */
    private fun signIn(login: String, password: String) = runBlocking {
        val prefs = get<SharedPrefs>()
        val service = get<CadenceServiceWrapper>()
        val user = service.registerAnonymously(login, password)
        prefs.saveUser(user)
        prefs.saveToken(service.loginWithPassword(login, password))
        prefs
    }

    @Test
    fun signedInCallsCarryTheToken() = runBlocking {
        signIn("sam@example.com", "s3cret")
        // The returned id must equal the one saved at sign-in, so the call was answered for the
        // stored token's user.
        val user = get<CadenceServiceWrapper>().getUser()
        assertEquals("sam@example.com", user.clientId)
        assertEquals(get<SharedPrefs>().getUser().id, user.id)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val prefs = signIn("sam@example.com", "s3cret")
        val before = prefs.getToken()
        // Every access token issued so far stops working, so the next call must refresh before it
        // can succeed.
        backend.expireAccessTokens()
        val patient = get<CadenceServiceWrapper>().getPatient()
        assertEquals(prefs.getUser().id, patient.userId)
        // Both tokens differ afterwards, so the refresh saved a new access token and a new refresh
        // token in prefs.
        assertNotEquals(before?.accessToken, prefs.getToken()?.accessToken)
        assertNotEquals(before?.refreshToken, prefs.getToken()?.refreshToken)
    }

    @Test
    fun credentialsAreStoredEncrypted() {
        val prefs = get<SharedPrefs>()
        prefs.saveCredentials("sam@example.com", "s3cret")
        val raw = PreferenceManager.getDefaultSharedPreferences(app)
        assertNotEquals("s3cret", raw.getString("pwd", null))
        assertEquals("sam@example.com" to "s3cret", prefs.getCredentials())
        // A password longer than one RSA block, under a key of today's minimum strength
        val long = "s3cret-".repeat(40)
        prefs.saveCredentials("sam@example.com", long)
        assertEquals("sam@example.com" to long, prefs.getCredentials())
        // The key pair lives in AndroidKeyStore under the app's alias; its modulus length gives
        // the key size in bits.
        val key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificate("cadence_key_store_alias").publicKey
        assertEquals(2048, (key as RSAPublicKey).modulus.bitLength())
    }

    @Test
    fun checkInReminderTimeIsSeenAndCleared() {
        val prefs = get<SharedPrefs>()
        assertFalse(prefs.hasCheckInReminderTime())
        // Any stored morning time counts as a set reminder, and clearing removes it.
        prefs.setCheckInMorningReminderTime(1_000L)
        assertTrue(prefs.hasCheckInReminderTime())
        prefs.clearCheckInReminderTime()
        assertFalse(prefs.hasCheckInReminderTime())
    }

    @Test
    fun failedCallsAreSortedByCause() = runBlocking {
        val service = get<CadenceServiceWrapper>()
        try {
            // A wrong password yields a ServerError carrying the error code and description the
            // backend sent.
            service.loginWithPassword("jordan.lee@example.com", "wrong")
            fail("bad credentials were accepted")
        } catch (e: Exception) {
            assertEquals(ServerError("invalid_grant", "Bad credentials"), e.errorType)
        }
        // With the backend stopped the failed connection is classed GenericError, while an
        // UnknownHostException, checked below, is NoNetworkError.
        backend.stop()
        try {
            service.loginWithPassword("jordan.lee@example.com", "temp-4417")
            fail("no server answered, yet the call succeeded")
        } catch (e: Exception) {
            assertEquals(GenericError, e.errorType)
        }
        assertEquals(NoNetworkError, UnknownHostException("backend").errorType)
    }
}
