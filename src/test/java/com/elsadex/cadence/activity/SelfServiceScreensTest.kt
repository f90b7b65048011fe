/*
 * Covers phone self-activation, the shipping address form and the implant card, each reached by
 * building the activity's intent directly after signing in through the service wrapper. signIn
 * registers the login with the backend only when no such account exists, then logs in and stores
 * the token and the user, so every screen starts with a session. Screen state is read back through
 * view texts, the activity's result and SharedPrefs. Asynchronous work is pumped with runUntil
 * until the expected view or text appears. Failed validation must leave the screen open, and
 * success must finish it with RESULT_OK.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.BackendTest
import app.cadence.service.CadenceServiceWrapper
import app.runUntil
import com.elsadex.cadence.R
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.cadence.util.SharedPrefs
import com.elsadex.cadence.util.medicalDevices
import com.elsadex.common.model.TrialStage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Phone self-activation, the shipping address form and the implant card, against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class SelfServiceScreensTest : BackendTest() {

    /** Signs in as [login], a new anonymous account (a cold install) unless it is the seed's. */
    private fun signIn(login: String, password: String) = runBlocking {
        val service = get<CadenceServiceWrapper>()
        val prefs = get<SharedPrefs>()
        // Registration happens only for a login the backend does not know yet, so the seeded
        // account keeps its data.
        if (backend.account(login) == null) service.registerAnonymously(login, password)
        val token = service.loginWithPassword(login, password)
        prefs.saveToken(token)
        prefs.saveUser(service.getUser())
        prefs.saveToken(token)
    }

    private fun <T : Activity> launch(intent: Intent, cls: Class<T>): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * Types one character of [code] into each of the six digit boxes in order; a code shorter than
     * six characters makes substring throw.
     */
    private fun Activity.enterCode(code: String) =
        listOf(R.id.etKeyDigit1, R.id.etKeyDigit2, R.id.etKeyDigit3, R.id.etKeyDigit4, R.id.etKeyDigit5, R.id.etKeyDigit6)
            .forEachIndexed { i, id -> findViewById<EditText>(id).setText(code.substring(i, i + 1)) }

    @Test
    fun selfActivationRefusesBadNumbersAndActivatesWithTheTextedCode() {
        signIn("cold.install@example.com", "pw-7731")
        val activity = launch(Intent(app, PhoneActivationActivity::class.java), PhoneActivationActivity::class.java)
        // Both an empty number and a partial one are refused with the same inline error.
        for (number in listOf("", "512 555")) {
            activity.findViewById<EditText>(R.id.etPhone).setText(number)
            activity.findViewById<View>(R.id.btnSendCode).performClick()
            assertEquals(app.getString(R.string.msg_phone_invalid), activity.text(R.id.tvPhoneError))
        }
        activity.findViewById<EditText>(R.id.etPhone).setText("5125550147")
        activity.findViewById<View>(R.id.btnSendCode).performClick()
        // The code entry view exists only once the code has been sent.
        runUntil { activity.findViewById<View>(R.id.digitCodeInput) != null }
        // The backend records the code it texted to the number, so the test can type the right
        // one.
        val code = backend.sentCode("5125550147")!!

        // A wrong code shows the invalid-code error and no confirmation view is added.
        activity.enterCode("000000")
        runUntil { activity.text(R.id.tvErrorMessage) == app.getString(R.string.msg_code_invalid) }
        assertNull(activity.findViewById<View>(R.id.tvConfirmationTitle))

        activity.enterCode(code)
        runUntil { activity.findViewById<View>(R.id.tvConfirmationTitle) != null }
        // The confirmation greets the patient by first name from the backend's record, and the
        // trial stage saved locally has moved to Scheduled.
        assertEquals(app.getString(R.string.msg_activation_confirmed, "Sam"), activity.text(R.id.tvConfirmationTitle))
        assertEquals(TrialStage.Scheduled, get<SharedPrefs>().getTrialStage())
        activity.findViewById<View>(R.id.btnDone).performClick()
        // Done hands RESULT_OK back before the activity finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        runUntil { activity.isFinishing }
    }

    @Test
    fun shippingAddressLooksTheZipUpRefusesAnEmptyStreetAndReturnsTheSavedAddress() {
        signIn("jordan.lee@example.com", "temp-4417")
        // The form starts from an empty ShippingAddress passed through createIntent.
        val activity = launch(ChangeShippingAddressActivity.createIntent(app, ShippingAddress()), ChangeShippingAddressActivity::class.java)
        activity.findViewById<EditText>(R.id.etZip).setText("78701")
        // Typing a ZIP starts a lookup that fills in city and state.
        runUntil { activity.text(R.id.etCity) == "Austin" && activity.text(R.id.etState) == "TX" }

        activity.findViewById<View>(R.id.btnSaveAddress).performClick()
        // Saving with no street sets an error on the street field and keeps the form open.
        runUntil { activity.findViewById<EditText>(R.id.etStreet).error != null }
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.etStreet).setText("100 Congress Ave")
        activity.findViewById<View>(R.id.btnSaveAddress).performClick()
        runUntil { activity.isFinishing }
        val saved = ShippingAddress("100 Congress Ave", "Austin", "TX", "78701")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The saved address comes back in the result intent under activity.extra.address and is
        // also stored in SharedPrefs, equal field for field.
        assertEquals(saved, shadowOf(activity).resultIntent.getParcelableExtra<ShippingAddress>("activity.extra.address"))
        assertEquals(saved, get<SharedPrefs>().getShippingAddress())
    }

    @Test
    fun deviceCardShowsTheSeedImplantAndItsMriCard() {
        signIn("jordan.lee@example.com", "temp-4417")
        val activity = launch(MedicalDeviceActivity.createIntent(app, 0, true), MedicalDeviceActivity::class.java)
        // The device name is filled only once the device data has loaded.
        runUntil { activity.text(R.id.tvDeviceName) == "Stimulator IPG 3" }
        assertEquals(app.getString(R.string.lbl_serial_number, "SN-40217"), activity.text(R.id.tvSerialNumber))
        assertEquals("MR Conditional", activity.text(R.id.tvMriTitle))
        // Loading the card also caches the devices in SharedPrefs, where the model number of the
        // first IPG is checked.
        assertEquals("IPG-3100", get<SharedPrefs>().medicalDevices!!.ipgDevices[0].modelNumber)
    }
}
