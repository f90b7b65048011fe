/*
 * Runs TherapyUploadService end to end under Robolectric, with Bluetooth replaced by the shadow
 * classes and a local backend object. Each test signs in and pairs the remote over the shadowed
 * adapter. It then builds and starts the service with log options and waits until the service
 * listens for its connection. After that it idles the main looper until an outcome broadcast
 * arrives and the service stops itself, then compares what the backend received with the remote's
 * records. After each test the shared ThreadManager is shut down and the backend stopped, so no
 * threads or server carry into the next test.
 */
package com.elsadex.cadence.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.preference.PreferenceManager
import app.boston.sync.ThreadManager
import app.cadence.service.CadenceServiceWrapper
import app.device.report.BaseIpgUploadService
import app.ipg.IpgLauncher
import app.ipg.IpgServiceLocator
import backend.BackendStandIn
import com.elsadex.cadence.util.IpgEventTracker
import com.elsadex.cadence.util.SharedPrefs
import com.garteren.library.android.ipg.remote.ScanStatus
import com.google.gson.JsonArray
import device.DeviceStandIn
import device.StandInAdapterShadow
import device.StandInDeviceShadow
import device.StandInGattShadow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The upload service as the flow starts it, between the stand-in of the remote and the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInAdapterShadow::class, StandInDeviceShadow::class, StandInGattShadow::class])
class TherapyUploadServiceTest : KoinComponent {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var remote: DeviceStandIn
    private lateinit var backend: BackendStandIn

    @Before
    fun startApp() {
        remote = DeviceStandIn(app)
        backend = BackendStandIn().start()
        // Registers TherapyUploadService as IpgLauncher's upload class; startUpload reads it back
        // through IpgLauncher.uploadServiceClass.
        IpgLauncher.init(app, TherapyUploadService::class.java, IpgEventTracker())
    }

    @After
    fun stopApp() {
        // The ThreadManager singleton outlives each test, so its threads are shut down before the
        // backend goes away.
        ThreadManager.getInstance().shutdown()
        backend.stop()
    }

    /** Idles the main looper until the block is done. */
    private fun <T> run(block: suspend CoroutineScope.() -> T): T {
        // The block runs on Dispatchers.Main, which is the main looper, so it only progresses
        // while idleUntil idles that looper. runBlocking then just collects the finished result or
        // rethrows its failure.
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        idleUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Allows 60 seconds of wall time, idling the main looper and sleeping 2 ms per pass so
        // worker threads can post their results back.
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("not done in time", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    /**
     * Appended by the receiver registered in the test whenever Robolectric delivers a broadcast
     * during looper idling.
     */
    private val received = mutableListOf<Intent>()

    /** The upload's outcome broadcasts, as a receiver of the app gets them on the main thread. */
    private fun broadcasts(action: String) = received.filter { it.action == action }

    /** Signs in the seed's patient and pairs the remote, as the app has done before an upload; then starts the upload. */
    private fun startUpload(logOptions: HashMap<Int, Int>): TherapyUploadService {
        runBlocking {
            val service = get<CadenceServiceWrapper>()
            // The login token is saved in SharedPrefs, so the service's later backend calls can
            // use it.
            get<SharedPrefs>().saveToken(service.loginWithPassword("jordan.lee@example.com", "temp-4417"))
        }
        val rdm = IpgServiceLocator.remoteDeviceManager
        // Scan, PIN and pairing run inside run so the main looper is idled while they suspend. The
        // pairing outcome read from pairResultChannel must be SUCCESS.
        assertEquals(ScanStatus.SUCCESS, run { rdm.startRemoteScan(); rdm.submitPin(remote.pin); rdm.pairRemote(); rdm.pairResultChannel.receive() })
        // createLogIntent's extras carry the log options into an Intent aimed at the class
        // registered in startApp.
        val intent = Intent(app, IpgLauncher.uploadServiceClass).putExtras(IpgLauncher.createLogIntent(app, logOptions))
        // create() and startCommand(0, 1) drive the service through its lifecycle, which starts
        // the connection.
        val service = Robolectric.buildService(TherapyUploadService::class.java, intent).create().startCommand(0, 1).get()
        // The service connects, then listens for the connection: the main looper, which delivers it, waits for that.
        val listening = BaseIpgUploadService::class.java.getDeclaredField("resultChannel").apply { isAccessible = true }
        val deadline = System.currentTimeMillis() + 30_000
        while (listening.get(service) == null) {
            assertTrue("the service never listened for the connection", System.currentTimeMillis() < deadline)
            Thread.sleep(2)
        }
        return service
    }

    @Test
    fun uploadsTheImplantsSettingsLeadsAndLogsToTheBackend() {
        // Both outcome actions are collected so that an error also ends the wait, and the error
        // assertion below then fails.
        val outcomes = IntentFilter().apply { addAction("action.ipg.upload.finished"); addAction("action.ipg.upload.error") }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
        }, outcomes, Context.RECEIVER_NOT_EXPORTED)
        // Only two log keys are requested, 10 each; the same keys are compared with the remote's
        // logs below.
        val service = startUpload(hashMapOf(228 to 10, 225 to 10))
        idleUntil { broadcasts("action.ipg.upload.finished").isNotEmpty() || broadcasts("action.ipg.upload.error").isNotEmpty() }
        // The service lets the remote go before it stops itself; no later test may start while it does.
        idleUntil { shadowOf(service).isStoppedBySelf }
        assertEquals(listOf<Intent>(), broadcasts("action.ipg.upload.error"))
        val userId = "u-1001"
        // single() requires exactly one upload of each kind. Program numbers are sorted because
        // upload order is not part of the check.
        val programs = backend.deviceUploads(userId, "program-list").single().asJsonArray
        assertEquals(listOf(0, 1, 2), programs.map { it.asJsonObject["programNumber"].asInt }.sorted())
        val schedules = backend.deviceUploads(userId, "schedule-list").single().asJsonArray
        assertEquals(2, schedules.size())
        val properties = backend.deviceUploads(userId, "stimulator-properties").single().asJsonObject
        assertEquals(123456, properties["stimulatorRfId"].asJsonObject["serialNumber"].asInt)
        assertEquals(0x41, backend.deviceUploads(userId, "leads-dynamic").single().asJsonObject["deviceRecordsArray"].asJsonArray[0].asJsonObject["deviceId"].asInt)
        assertEquals(1, backend.deviceUploads(userId, "leads-static").size)
        val logs = backend.deviceUploads(userId, "logs").map { it.asJsonObject }
        // Collects recordId values from every logs upload, treating a missing array as empty, so
        // logs split across uploads still compare in order.
        fun ids(list: String) = logs.flatMap { (it[list]?.asJsonArray ?: JsonArray()).map { log -> log.asJsonObject["recordId"].asLong } }
        // The ids must equal the remote's entries for each requested key, in the same order.
        assertEquals(remote.logs.getValue(228).map { it.first }, ids("chargeLogs"))
        assertEquals(remote.logs.getValue(225).map { it.first }, ids("systemDataLogs"))
        // Finished, the upload no longer counts as running.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_upload_active", true))
    }
}
