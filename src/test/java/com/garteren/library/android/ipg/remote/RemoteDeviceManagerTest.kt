package com.garteren.library.android.ipg.remote

import android.content.Intent
import android.os.Looper
import app.ble.manager.BleManager
import app.boston.sync.ThreadManager
import app.device.report.LogTypes
import app.device.report.LogUtils
import app.ipg.IpgServiceLocator
import app.ipg.callback.IpgCallback
import device.DeviceStandIn
import device.StandInAdapterShadow
import device.StandInDeviceShadow
import device.StandInGattShadow
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** RemoteDeviceManager as IpgServiceLocator creates it, against the stand-in of the remote and the implant. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInAdapterShadow::class, StandInDeviceShadow::class, StandInGattShadow::class])
class RemoteDeviceManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var remote: DeviceStandIn
    private lateinit var rdm: RemoteDeviceManager

    @Before
    fun startApp() {
        remote = DeviceStandIn(app)
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IpgCallback::class.java)) { _, _, _ -> null }
        IpgServiceLocator.init(app, callback as IpgCallback)
        rdm = IpgServiceLocator.remoteDeviceManager
    }

    @After
    fun stopApp() = ThreadManager.getInstance().shutdown()

    /** Runs on the main thread as the app's screens do, idling the main looper (and moving its clock by step) until done. */
    private fun <T> run(step: Duration = Duration.ZERO, block: suspend CoroutineScope.() -> T): T {
        // Under Robolectric, Dispatchers.Main posts to the main looper, so the block only makes
        // progress when the loop below idles it.
        val result = CoroutineScope(Dispatchers.Main).async(block = block)
        val deadline = System.currentTimeMillis() + 30_000
        while (!result.isCompleted) {
            assertTrue("no result in time", System.currentTimeMillis() < deadline)
            // A zero step runs only what is already due, while a longer step moves the looper
            // clock so that timeouts inside the manager can fire.
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(2)
        }
        // The deferred has already completed, so runBlocking returns at once with its value, or
        // rethrows its exception for failure to catch.
        return runBlocking { result.await() }
    }

    private fun failure(step: Duration = Duration.ZERO, block: suspend CoroutineScope.() -> Unit): NapiException =
        try {
            run(step, block)
            // AssertionError is not a NapiException, so a block that does not fail escapes the
            // catch and fails the test. Any other exception escapes as well.
            throw AssertionError("no failure")
        } catch (e: NapiException) {
            e
        }

    private suspend fun pair(pin: String): ScanStatus {
        rdm.startRemoteScan()
        rdm.submitPin(pin)
        // Pairing needs the scan and the submitted PIN first, and its outcome arrives on
        // pairResultChannel rather than as a return value.
        rdm.pairRemote()
        return rdm.pairResultChannel.receive()
    }

    private suspend fun openSessions() = rdm.run {
        assertEquals(ScanStatus.SUCCESS, pair(remote.pin))
        // The subscription is opened before connectToRemote so that it receives the connection
        // event that call sends.
        val connection = connectionChannel.openSubscription()
        connectToRemote()
        assertEquals(true to -1, connection.receive())
        // The RC session is opened with the telemetry id read back from the remote's device info.
        assertTrue(openRcCommSession(getRcDeviceInfo().telemetryId.value))
        val stimulator = linkStimulator(scanStimulator())
        // The stimulator session's status is the result that openSessions hands to the tests.
        openStimulatorSession(stimulator)
    }

    @Test
    fun scanFindsTheRemote() {
        val scan = run { rdm.startRemoteScan() }
        assertEquals(ScanStatus.REMOTE_FOUND, scan.scanState)
        assertEquals(remote.serialNumber.toString(), scan.scanResults.single().name)
        assertEquals(remote.address, scan.scanResults.single().device.address)
    }

    @Test
    fun bondingWithTheRightPinSucceeds() {
        assertEquals(ScanStatus.SUCCESS, run { pair(remote.pin) })
        assertTrue(rdm.isBonded)
    }

    @Test
    fun bondingWithAWrongPinFails() {
        assertEquals(ScanStatus.INCORRECT_PIN, run { pair("135790") })
    }

    @Test
    fun opensTheRcAndStimulatorSessions() {
        val status = run { openSessions() }
        assertEquals(85, status.batteryStatus.shortValue.toInt())
        assertEquals(5, status.flags.shortValue.toInt())
        // GetVersion, GetData, a probe (SetAddress, Ping), deselect, then link (SetAddress, GetStatus) and GetInfo
        assertEquals(listOf(162, 166, 168, 4, 168, 168, 80, 80), remote.written.filter { it[0] != 0xF0.toByte() }.map { it[4].toInt() and 0xFF })
    }

    @Test
    fun aRefusedMtuStillOpensTheSessions() {
        // The sessions must still open when the MTU request is refused.
        remote.mtuRefused = true
        val status = run { openSessions() }
        assertEquals(85, status.batteryStatus.shortValue.toInt())
    }

    @Test
    fun readsTheStimulatorPropertiesIntoTheirModel() {
        val config = run { openSessions(); rdm.getStimulatorProperties() }
        assertEquals(123456, config.stimulatorRfId?.serialNumber)
        assertEquals(0, config.stimulatorRfId?.deviceType)
        assertEquals(2, config.applicationType)
    }

    @Test
    fun readsTheLeadConfigurationIntoItsModel() {
        val page = run { openSessions(); rdm.getDynamicLeadConfig() }
        assertEquals(true, page.isCrcValid)
        assertArrayEquals(ByteArray(16) { it.toByte() }, page.leadConfigId)
        val device = page.deviceRecordsArray!!.single()
        assertEquals(0x41, device.deviceId)
        val terminal = device.terminalRecordArray!!.single()
        assertEquals(3, terminal.connectedTerminalNumber)
        assertEquals(90, terminal.leadRecord?.angle)
        assertEquals(5, terminal.leadRecord?.vertebralLevel)
    }

    @Test
    fun readsTheLogsIntoALogBundle() {
        val bundles = run { openSessions(); LogTypes.logCodes.associateWith { rdm.getChangedLogs(it) } }
        for ((type, held) in remote.logs) {
            val logs = LogUtils.getLogs(bundles.getValue(type), type)
            assertEquals(held.map { it.first }, logs.map { it.recordId })
            // A record's data is its held frame without the first 8 and last 2 bytes; a 30-byte
            // frame, for example, leaves 20.
            assertEquals(held.map { it.second.copyOfRange(8, it.second.size - 2).toList() }, logs.map { it.data!!.toList() })
            assertEquals(type, logs.first().logTypeId)
        }
        // A read by type goes on after the record read last.
        val held = remote.logs.getValue(228).map { it.first }
        val after = run { rdm.getLogsByType(held.first(), 228, 10) }
        assertEquals(held.drop(1), LogUtils.getLogs(after, 228).map { it.recordId })
    }

    @Test
    fun aBusyLinkIsResentThenRetried() {
        // Command 110 gets three error replies, one per attempt. The code shows as four hex
        // digits, so 0x25 becomes "0025", and the count below proves it was sent exactly three
        // times before the RetryException.
        remote.failures[110] = MutableList(3) { 0x25 to 6 }
        val error = failure { openSessions(); rdm.getLogsByType(100, 228, 10) }
        assertTrue(error is RetryException)
        assertEquals("0025", error.errorCode)
        assertEquals(3, remote.count(110))
    }

    @Test
    fun aRecordErrorIsSkipped() {
        // A single 0x21 reply to command 112 is enough to give a SkipException.
        remote.failures[112] = mutableListOf(0x21 to 4)
        val error = failure { openSessions(); rdm.getLogsByType(100, 228, 10) }
        assertTrue(error is SkipException)
        assertEquals("0021", error.errorCode)
    }

    @Test
    fun aCommandErrorAborts() {
        remote.failures[110] = mutableListOf(0x10 to 0)
        val error = failure { openSessions(); rdm.getLogsByType(100, 228, 10) }
        assertTrue(error is AbortException)
        assertEquals("0010", error.errorCode)
    }

    @Test
    fun aReplyThatNeverComesTimesOut() {
        // The sessions are opened before 110 goes silent, so only the log read is left unanswered.
        run { openSessions() }
        remote.silent += 110
        // Steps of 1 s run the looper clock past the reply timeout, which is reported as a
        // RetryException with code "DDDD".
        val error = failure(Duration.ofSeconds(1)) { rdm.getLogsByType(100, 228, 10) }
        assertTrue(error is RetryException)
        assertEquals("DDDD", error.errorCode)
        // The reply comes after all; then two commands still go out one at a time.
        app.sendBroadcast(Intent("com.garteren.starlight.ble.action.gatt.dataavailable")
            .putExtra("com.garteren.starlight.ble.extra.teledata", DeviceStandIn.withCrc(byteArrayOf(0xF0.toByte(), 0, 0))))
        // The app's receiver handles the late reply only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val sent = remote.written.size
        repeat(2) { BleManager.getInstance(app).enqueueCommand(byteArrayOf(0xF0.toByte(), it.toByte(), 0)) }
        // This deadline covers both waits below.
        val deadline = System.currentTimeMillis() + 30_000
        while (remote.written.size == sent) {
            assertTrue("no command went out in time", System.currentTimeMillis() < deadline)
            Thread.sleep(2)
        }
        // The main looper is not idled here, and within 500 ms only one command goes out, because
        // the second waits on work that the main looper runs.
        Thread.sleep(500)
        assertEquals(sent + 1, remote.written.size)
        while (remote.written.size < sent + 2) {
            assertTrue("the second command did not go out in time", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }
}
