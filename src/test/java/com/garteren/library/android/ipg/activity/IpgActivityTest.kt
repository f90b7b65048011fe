package com.garteren.library.android.ipg.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.boston.sync.ThreadManager
import app.cadence.service.CadenceServiceWrapper
import backend.BackendStandIn
import com.elsadex.cadence.util.SharedPrefs
import kotlinx.coroutines.runBlocking
import org.koin.core.KoinComponent
import org.koin.core.get
import app.ipg.IpgLauncher
import app.ipg.IpgServiceLocator
import app.ipg.R
import app.ipg.callback.IpgCallback
import app.ipg.intro.CompleteFragment
import app.ipg.intro.ErrorDialog
import app.ipg.intro.IntroFragment
import app.ipg.intro.PairingFragment
import app.ipg.intro.PairingFragment2
import app.ipg.intro.PairingStartFragment
import app.ipg.intro.StartErrorDialog
import app.ipg.intro.TutorialFragment
import app.ipg.intro.UploadProgressFragment
import com.elsadex.cadence.service.TherapyUploadService
import com.garteren.library.android.ipg.view.PairingKeyboardView
import device.DeviceStandIn
import device.StandInAdapterShadow
import device.StandInDeviceShadow
import device.StandInGattShadow
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The pairing flow as IpgLauncher opens it, a person tapping through its screens, against the stand-in of the remote. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInAdapterShadow::class, StandInDeviceShadow::class, StandInGattShadow::class])
class IpgActivityTest : KoinComponent {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var remote: DeviceStandIn
    private lateinit var activity: IpgActivity
    /**
     * Only the upload test starts a backend, so stopApp stops it only when this is set.
     */
    private var backend: BackendStandIn? = null

    @Before
    fun startApp() {
        remote = DeviceStandIn(app)
        // Every IpgCallback method answers null, so the flow's calls are accepted and ignored.
        // This holds only while no method the flow calls returns a primitive, since a proxy that
        // returns null for one throws NullPointerException.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IpgCallback::class.java)) { _, _, _ -> null }
        IpgLauncher.init(app, TherapyUploadService::class.java, callback as IpgCallback)
    }

    private fun open(intent: Intent) {
        // setup() runs create, start, postCreate, resume and visible, so the first screen is
        // already being added when a test begins.
        activity = Robolectric.buildActivity(IpgActivity::class.java, intent).setup().get()
    }

    @After
    fun stopApp() {
        ThreadManager.getInstance().shutdown()
        backend?.stop()
    }

    /**
     * This is null until a fragment has been added to the container.
     */
    private val screen: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Idles the main looper, moving its clock by step, until the screen shown is of the given kind. */
    private inline fun <reified T : Fragment> await(step: Duration = Duration.ofMillis(100)): T {
        // The deadline is wall-clock time, while each pass moves the looper's clock by step. With
        // a step of 1 s, 15 s of app time passes in 15 passes.
        val deadline = System.currentTimeMillis() + 30_000
        // A fragment that is found but not yet resumed is skipped, so taps only land on a screen
        // that has finished coming up.
        while (screen !is T || !screen!!.isResumed) {
            assertTrue("no ${T::class.simpleName} in time, showing $screen", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(2)
        }
        return screen as T
    }

    /**
     * performClick returns true only when a click listener is set, so a tap on an inert view fails
     * the test.
     */
    private fun Fragment.tap(id: Int) = assertTrue(requireView().findViewById<View>(id).performClick())

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun toTheSearch() {
        await<PairingStartFragment>().tap(R.id.continueButton)
        await<TutorialFragment>().tap(R.id.nextButton)
    }

    /** From the search: the remote found, its PIN entered (after a wrong one, if given), and the paired screen's Continue. */
    private fun pair(wrongPin: String? = null) {
        val found = await<PairingFragment2>()
        assertEquals(app.getString(R.string.serial_prefix, remote.serialNumber.toString()), found.text(R.id.serialNumberTv))
        found.tap(R.id.continueBtn)
        val pairing = await<PairingFragment>()
        val keyboard = pairing.requireView().findViewById<PairingKeyboardView>(R.id.pairingKeyboard)
        // Only the keyboard's direct Button children are kept, and single() below needs exactly
        // one key per digit.
        val keys = (0 until keyboard.childCount).map { keyboard.getChildAt(it) }.filterIsInstance<Button>()
        wrongPin?.forEach { digit -> keys.single { it.text == "$digit" }.performClick() }
        val deadline = System.currentTimeMillis() + 30_000
        // This wait runs only when a wrong passcode was entered, and ends once the error message
        // is visible.
        while (wrongPin != null && pairing.requireView().findViewById<View>(R.id.tvErrorMessage).visibility != View.VISIBLE) {
            assertTrue("the wrong passcode was not refused in time", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(2)
        }
        // The refused passcode is cleared two seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        remote.pin.forEach { digit -> keys.single { it.text == "$digit" }.performClick() }
        // After the right passcode, the flow comes back to PairingFragment2, now as the paired
        // screen, and its Continue ends the pairing.
        await<PairingFragment2>().tap(R.id.continueBtn)
    }

    @Test
    fun pairingOnlyFlowBondsTheRemote() {
        open(IpgLauncher.createPairingIntent(app))
        toTheSearch()
        pair()
        // The finish that Continue posts runs only once the main looper is idled again.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(IpgServiceLocator.remoteDeviceManager.isBonded)
    }

    @Test
    fun anInterruptedPermissionRequestIsTakenAsDenied() {
        open(IpgLauncher.createPairingIntent(app))
        await<PairingStartFragment>()
        // Empty arrays are what Android delivers when a permission request is cancelled, and the
        // activity must treat that as a denial.
        activity.onRequestPermissionsResult(1, emptyArray(), IntArray(0))
        assertEquals(app.getString(R.string.locationPermissionDenied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRemoteNotFoundIsShownAndSearchedForAgain() {
        // With no current remote, the scan finds nothing.
        DeviceStandIn.current = null
        open(IpgLauncher.createPairingIntent(app))
        toTheSearch()
        await<CompleteFragment>()
        // The scan gives up after 15 s without an answer.
        val error = await<ErrorDialog>(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.titleRemoteNotFound), error.text(R.id.ERROR_TITLE))
        // The remote is put back before Retry, so the new scan finds it and the flow moves on to
        // the found screen.
        DeviceStandIn.current = remote
        error.tap(R.id.DIALOG_POSITIVE_BTN)
        await<PairingFragment2>()
    }

    /** The overview's upload: after a wrong passcode the flow pairs the remote, the service it starts uploads to the backend, and the result carries the whole progress. */
    @Test
    fun uploadFlowPairsTheRemoteAndUploadsItsDataToTheBackend() {
        backend = BackendStandIn().start()
        runBlocking {
            get<SharedPrefs>().saveToken(get<CadenceServiceWrapper>().loginWithPassword("jordan.lee@example.com", "temp-4417"))
        }
        open(IpgLauncher.createLogIntent(app, hashMapOf(228 to 10, 225 to 10)))
        await<IntroFragment>().tap(R.id.next)
        await<IntroFragment>().tap(R.id.next)
        await<StartErrorDialog>().tap(R.id.START_BTN)
        toTheSearch()
        // A reversed PIN is wrong only while remote.pin is not a palindrome.
        pair(wrongPin = remote.pin.reversed())
        await<UploadProgressFragment>()
        // Robolectric only records startService, so the test takes the recorded intent and runs
        // the service itself on the next line.
        val started = shadowOf(app).nextStartedService
        assertEquals(TherapyUploadService::class.java.name, started.component?.className)
        Robolectric.buildService(TherapyUploadService::class.java, started).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 60_000
        // This wait allows 60 s, and idle() does not move the clock, so only posted work runs.
        while (!activity.isFinishing) {
            assertTrue("the upload did not finish in time, showing $screen", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val progress = shadowOf(activity).resultIntent.getSerializableExtra("key.extra.ipg.upload.progress") as Pair<*, *>
        assertEquals(progress.second, progress.first)
        // The charge-log entries summed over every logs upload must equal the type-228 records the
        // remote holds. An upload without chargeLogs counts as 0.
        assertEquals(remote.logs.getValue(228).size, backend!!.deviceUploads("u-1001", "logs").sumOf { it.asJsonObject["chargeLogs"]?.asJsonArray?.size() ?: 0 })
    }
}
