/*
 * Wraps a Bluetooth LE client and a device controller into suspend functions for scanning, pairing
 * and connecting to a remote, and for reading its schedules, programs, log ranges, logs, lead
 * configuration and device info. Each read passes a listener to deviceController and parks the
 * caller in suspendCancellableCoroutine until the listener resumes it with a mapped result or an
 * exception. Failures go through dispatchFailureFor, which reports them to sessionHandler and
 * picks a skip, retry or abort exception by error code. The init block registers bond and
 * connection callbacks that push states into the public channels and notify sessionHandler, while
 * the scan flow installs its own listener in startRemoteScan.
 */
package com.garteren.library.android.ipg.remote

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.Log
import app.ipg.IpgServiceLocator
import app.ipg.callback.IpgCallback
import app.ble.manager.BleManager
import app.bluetooth.callback.ConnectionCallback
import app.bluetooth.callback.IntCallback
import app.bluetooth.callback.SessionCallback
import app.convert.DeviceMapper
import app.convert.toProgramInfoDto
import app.convert.toScheduleDto
import app.convert.countRawLogs
import app.convert.toLogBundle
import app.device.DeviceController
import app.device.listener.DevicePageListener
import app.device.listener.EventListener
import app.device.listener.IndexedRangeListener
import app.device.listener.MeasurementListener
import app.device.listener.PageListener
import app.device.listener.ReadingListener
import app.device.listener.TimeRangeListener
import app.device.report.LogTypes
import app.boston.sync.ThreadManager
import app.ipg.bluetooth.getLogStringRes as getLogTypeName
import app.model.device.PageRecord as DeviceLeadConfig
import app.rf.link.session.LogRecordSet
import app.rf.link.session.RecordKey
import e.e.b.a.telemetry.device.RcDeviceInfo
import e.e.c.a.bluetooth.pairing.BondInfo
import e.e.c.a.bluetooth.pairing.StringAccumulator
import app.model.scheduling.ScheduleData
import app.model.stimulation.Program
import com.garteren.library.android.ipg.remote.PairingState.CONNECTING
import com.garteren.library.android.ipg.remote.PairingState.UPLOADING
import com.garteren.nm.comm.ble.handler.exception.BluetoothDeviceUnknownException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lead.config.LeadConfigPage
import stimulation.settings.ChannelConfigList
import stimulation.settings.ProgramSlotList
import app.rf.link.lead.config.model.DeviceDataPage

open class RemoteDeviceManager(context: Context) : CoroutineScope {

    companion object {
        // Error codes that decide how a failed request is reported (see dispatchFailureFor)
        private val skipCodes = listOf("0021", "0002", "0038", "0039", "0049", "FFFE", "ff03")
        val baseRetryCodes = listOf("0023", "0025")
        /**
         * Built by appending to baseRetryCodes, so both base codes also lead to a retry. Matching
         * is exact string equality, so case matters: "ff01" matches but "FF01" would not.
         */
        val retryErrorCodes = baseRetryCodes + listOf("DDDD", "DDDE", "DDDF", "ff01", "ff00", "ff02", "ff04", "FFFD")
        /**
         * Handled the same way as retryErrorCodes in dispatchFailureFor; the two lists only differ
         * in being kept apart.
         */
        val retryOnlyCodes = listOf("0031", "0032", "0033", "003A", "003B", "003E", "0048")

        private const val REMOTE = "==> RemoteDeviceManager"
        /**
         * All 32 low bits set, held as a Long (4294967295); onTimeRange treats a bound with this
         * value as unknown.
         */
        private const val UNKNOWN_RANGE = 0xFFFFFFFFL
    }

    /**
     * Fed with raw bond states from the init callback through offer, which never suspends; a value
     * that cannot be taken at once is not delivered.
     */
    open val bondStateChannel: BroadcastChannel<Int> = BroadcastChannel(1)
    /**
     * Holds at most one pending result; offer on a full channel returns false and that result is
     * lost.
     */
    open val pairResultChannel: Channel<ScanStatus> = Channel(1)
    open val bondedChannel: Channel<Boolean> = Channel(1)
    /**
     * Pairs of connected flag and GATT status; -1 is sent when there is no status, from
     * isConnected and onDescriptorWritten.
     */
    open val connectionChannel: BroadcastChannel<Pair<Boolean, Int>> = BroadcastChannel(1)
    private val bluetoothClient: BleManager = BleManager.getInstance(context)
    internal val deviceController = DeviceController.getInstance(context)
    private var uploadProgress: Pair<Int, Int> = -3 to 0
    /**
     * Both contexts below share this Job, so coroutines started with async or launch in this scope
     * are its children.
     */
    private val job = Job()
    private val defaultContext = IpgServiceLocator.defaultDispatcher + job
    private val ioContext = IpgServiceLocator.ioDispatcher + job
    /**
     * Read by errorOccurred and reset by clearLastError.
     */
    private var lastError: Throwable? = null
    /**
     * Set when bonding starts and cleared on success; if the bond drops back to none while it is
     * set, the failure is reported as an incorrect PIN.
     */
    private var incorrectPin: Boolean = false
    internal val sessionHandler: IpgCallback = IpgServiceLocator.lifecycleCallback
    /**
     * async, launch and withContext(coroutineContext) in this class therefore run on the default
     * dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = defaultContext
    /**
     * The schedules that changed since the last saved delta, as their upload model.
     */
    suspend fun getChangedDevices() = suspendCancellableCoroutine<List<ScheduleData>> {
        // Started before the request; it is logged with the item count on success and with no
        // count on error.
        val request = Benchmark.start("getChangedDevices")
        deviceController.readChangedSchedules(object : MeasurementListener {
            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "getChangedDevices error: $code $message")
                request.log()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onMeasurement(measurement: ChannelConfigList?) {
                Log.i(REMOTE, "getChangedDevices received: $measurement")
                request.log(measurement?.size ?: 0)
                // A null list resumes with an empty list rather than failing.
                it.resume(measurement.orEmpty().map { schedule -> schedule.toScheduleDto() })
            }
        })
    }

    /**
     * The programs that changed since the last saved delta, as their upload model.
     */
    suspend fun getChangedPrograms() = suspendCancellableCoroutine<List<Program>> {
        // Same bridge as getChangedDevices, over program slots mapped with toProgramInfoDto.
        val request = Benchmark.start("getChangedPrograms")
        deviceController.readChangedPrograms(object : ReadingListener {
            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "getChangedPrograms error: $code $message")
                request.log()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onReading(reading: ProgramSlotList?) {
                Log.i(REMOTE, "getChangedPrograms received: $reading")
                request.log(reading?.size ?: 0)
                it.resume(reading.orEmpty().map { program -> program.toProgramInfoDto() })
            }
        })
    }

    /**
     * Starts one async read per id and awaits them all; results keep the order of logFileIds, each
     * a Triple of log type, start and end, and awaitAll rethrows the first failure, such as a
     * SkipException.
     */
    suspend fun getChangedLogFileInfos(logFileIds: List<Int>) = withContext(coroutineContext) {
        logFileIds.map { createLogsDeferred(it) }.awaitAll()
    }

    suspend fun getUnreadLogsCount() = withContext(coroutineContext) {
        // One deferred per entry of LogTypes.logCodes, in that order.
        LogTypes.logCodes.map { createProgressDeferred(it) }.awaitAll()
    }

    suspend fun disconnectFromRemote() = withContext(ioContext) {
        // Only the unknown-device exception is caught and logged here; any other exception reaches
        // the caller.
        try {
            bluetoothClient.requestDisconnect()
        } catch (ex: BluetoothDeviceUnknownException) {
            Log.e(REMOTE, "Disconnect error: remote pairing is gone, please pair again")
        }
    }

    fun clearLastError() {
        this.lastError = null
    }


    val isBonded: Boolean
        get() {
            // Every read also offers the result to bondedChannel, so a plain state check notifies
            // collectors as well.
            val bonded = bluetoothClient.getBondState() == BluetoothDevice.BOND_BONDED
            bondedChannel.offer(bonded)
            return bonded
        }

    val isConnected: Boolean
        get() {
            // Every read offers the state to connectionChannel with -1 as its status.
            val connected = bluetoothClient.isConnected
            connectionChannel.offer(connected to -1)
            return connected
        }

    suspend fun errorOccurred() = withContext(ioContext) {
        // Resumes at once, so this only reads the current field on the IO dispatcher.
        suspendCancellableCoroutine<Throwable?> { continuation ->
            continuation.resume(lastError)
        }
    }

    suspend fun getRemoteSerialNumber() = withContext(ioContext) {
        suspendCancellableCoroutine<String> { continuation ->
            continuation.resume(bluetoothClient.deviceName ?: "N/A")
        }
    }

    suspend fun getUploadProgress() = withContext(ioContext) {
        suspendCancellableCoroutine<Pair<Int, Int>> { continuation ->
            continuation.resume(uploadProgress)
        }
    }

    suspend fun unPairRemote() = withContext(ioContext) {
        bluetoothClient.unpair()
    }

    open suspend fun startScan(): Unit = withContext(ioContext) {
        bluetoothClient.connect()
    }

    open suspend fun stopScan(): Unit = withContext(ioContext) {
        bluetoothClient.stopScan()
    }

    open suspend fun submitPin(code: String): Unit = withContext(ioContext) {
        // The PIN text is sent as its UTF-8 bytes; the accepted flag is only logged.
        val accepted = bluetoothClient.setPin(code.toByteArray())
        Log.i(REMOTE, "PIN set: $accepted")
    }

    suspend fun connectToRemote() = withContext(ioContext) {
        Log.d(REMOTE, "connectToRemote()")
        // The handler is told before connect is called, so it sees the start even if connecting
        // fails.
        sessionHandler.onConnectStarted()
        bluetoothClient.connect()

    }

    open suspend fun pairRemote(): Unit = withContext(ioContext) {
        bluetoothClient.pair()
    }

    fun closeConnection() {
        // Called from the disconnect callback; it shuts down the shared ThreadManager instance,
        // not only this manager's work.
        ThreadManager.getInstance().shutdown()
    }

    suspend fun isComplete(value: Int): Boolean = withContext(ioContext) {
        false
    }

    init {
        // Bond states drive pairing results: BONDING then BONDED gives SUCCESS and onRemotePaired,
        // while BONDING then NONE gives INCORRECT_PIN and a RETRY error; NONE without a preceding
        // BONDING only offers false.
        bluetoothClient.setBondStateCallback(object : IntCallback {
            override fun accept(value: Int) {
                bondStateChannel.offer(value)
                when (value) {
                    BluetoothDevice.BOND_NONE -> {
                        Log.i(REMOTE, "BONDING: NONE")
                        if (incorrectPin) {
                            pairResultChannel.offer(ScanStatus.INCORRECT_PIN)
                            sessionHandler.onErrorOccurred(PairingState.PAIRING, RetryAction.RETRY, "Incorrect PIN")
                            // Cleared so a later NONE without a new bonding attempt is not
                            // reported as a wrong PIN again.
                            incorrectPin = false
                        }
                        bondedChannel.offer(false)
                    }
                    BluetoothDevice.BOND_BONDING -> {
                        Log.i(REMOTE, "BONDING: BONDING...")
                        incorrectPin = true
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        Log.i(REMOTE, "BONDING: SUCCESS")
                        pairResultChannel.offer(ScanStatus.SUCCESS)
                        bondedChannel.offer(true)
                        incorrectPin = false
                        sessionHandler.onRemotePaired(bluetoothClient.deviceName)
                    }
                }
            }
        })
        // A connection counts as ready only once the descriptor is written; losing the link sends
        // its GATT status and closes the connection.
        bluetoothClient.setStateListener(object: ConnectionCallback{
            override fun onDescriptorWritten() {
                Log.i(REMOTE, "CONNECT: FINISHED")
                connectionChannel.offer(true to -1)
                sessionHandler.onRemoteConnected()
            }

            override fun onConnectionChanged(connected: Boolean, errorCode: Int) {
                Log.i(REMOTE, "CONNECTED: $connected, GATT status: ${gattStatusText(errorCode)}" )
                // A true state is not forwarded here; connected collectors hear of it from
                // onDescriptorWritten.
                if (!connected) {
                    connectionChannel.offer(connected to errorCode)
                    Log.w(REMOTE, "Cancelling running tasks")
                    closeConnection()
                }
            }

            override fun onServicesDiscovered() {
                Log.i(REMOTE, "CONNECT: STARTED")
            }
        })
    }

    /**
     * Used only for the log line above; any status not listed prints as its number.
     */
    private fun gattStatusText(status: Int) = when (status) {
        BluetoothGatt.GATT_SUCCESS -> "Success"
        133 -> "Error"
        19 -> "Disconnected by RC"
        22 -> "Disconnected by mobile"
        8 -> "Connection timeout"
        else -> status.toString()
    }

    internal fun Continuation<*>.resumeWithAbortFor(state: PairingState, code: String, message: String?) {
        // Each resumeWith helper tells sessionHandler the matching RetryAction before resuming
        // with the exception, and a null message becomes "Empty message".
        sessionHandler.onErrorOccurred(state, RetryAction.ABORT, code)
        resumeWithException(AbortException(code, message ?: "Empty message"))
    }

    internal fun Continuation<*>.resumeWithSkipFor(state: PairingState, code: String) {
        sessionHandler.onErrorOccurred(state, RetryAction.SKIP, code)
        resumeWithException(SkipException(code))
    }

    internal fun Continuation<*>.resumeWithRetryFor(state: PairingState, code: String, message: String?) {
        sessionHandler.onErrorOccurred(state, RetryAction.RETRY, code)
        resumeWithException(RetryException(code, message ?: "Empty message"))
    }

    // Reports the failure and resumes the continuation with the matching exception for the error code
    internal fun Continuation<*>.dispatchFailureFor(state: PairingState, code: String?, message: String?) {
        // Skip codes are checked before retry codes. For example, "0021" skips, "0023" or "0031"
        // retries, a null code aborts with the text "null", and an unlisted code such as "1234"
        // aborts.
        when (code) {
            null -> resumeWithAbortFor(state, "null", message)
            in skipCodes -> resumeWithSkipFor(state, code)
            in retryOnlyCodes, in retryErrorCodes -> resumeWithRetryFor(state, code, message)
            else -> resumeWithAbortFor(state, code, message)
        }
    }

    /**
     * The deferred is created in this class's scope, not in the caller's.
     */
    private fun createLogsDeferred(logId: Int): Deferred<Triple<Int, Long, Long>> = getLogFileInfoAsync(logId)

    /**
     * Runs getUnreadLogsCountAsync inside async on this class's scope and default dispatcher.
     */
    private fun createProgressDeferred(logId: Int): Deferred<Pair<Int, Int>> = async { getUnreadLogsCountAsync(logId) }


    /**
     * Returns the log range triples from getChangedLogFileInfos for every code in
     * LogTypes.logCodes, and logs how many there are.
     */
    suspend fun getAllUnreadLogsCount() = coroutineScope {
        suspendCancellableCoroutine {
            val request = Benchmark.start("getAllUnreadLogsCount")
            // Collected in a child of this scope, which resumes the caller when done
            launch { it.resume(getAllLogFileInfoDetails().also { list -> request.log(list.size) }) }
        }
    }

    private suspend fun getAllLogFileInfoDetails() = getChangedLogFileInfos(LogTypes.logCodes.toList())

    /**
     * Extension on a scope so the async runs there; it resumes with the raw bounds from
     * readLogRange.
     */
    private fun CoroutineScope.getLogFileInfoAsync(logType: Int) = async {
        suspendCancellableCoroutine<Triple<Int, Long, Long>> {
            val name = "getLogFileInfo(${logType.getLogTypeName()})"
            deviceController.readLogRange(logType, object : TimeRangeListener {
                override fun onError(code: String, message: String?) {
                    Log.i(REMOTE, "$name error: $code $message")
                    it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
                }

                override fun onTimeRange(start: Long, end: Long) {
                    // Both bounds must be known to count records; the range is inclusive, so
                    // start 10 and end 14 give 5. An unknown bound counts as 0, and this
                    // count is only logged.
                    val count = if (start != UNKNOWN_RANGE && end != UNKNOWN_RANGE) {
                        end - start + 1
                    } else {
                        0L
                    }
                    Log.i(REMOTE, "$name: $count records ($end, $start)")
                    // The raw bounds are passed on unchanged, including any UNKNOWN_RANGE marker.
                    it.resume(Triple(logType, start, end))
                }
            })
        }
    }

    /**
     * Gets changed logs
     */
    suspend fun getChangedLogs(logType: Int, limit: Int = 0, saveDelta: Boolean = true) = suspendCancellableCoroutine {
        // Error codes go through dispatchFailureFor; a null record set skips with "ff03";
        // saveDelta is passed through to readChangedLogs unchanged.
        val request = Benchmark.start("getChangedLogs")
        val callback = object : IndexedRangeListener {
            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "getChangedLogs error: $code $message")
                request.log()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onIndexedRange(offset: Int, logs: LogRecordSet?) {
                Log.i(REMOTE, "getChangedLogs received: $logs")
                if (logs != null) {
                    request.log(logs.countRawLogs())
                    // The raw count is logged before the set is converted with toLogBundle.
                    it.resume(logs.toLogBundle())
                } else {
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }
        }
        // A positive limit selects the bounded query; zero or a negative value asks for all
        // changes.
        if (limit > 0) {
            deviceController.readChangedLogs(logType, limit, saveDelta, callback)
        } else {
            deviceController.readChangedLogs(logType, saveDelta, callback)
        }
    }

    /**
     * Gets dynamic lead config
     */
    suspend fun getDynamicLeadConfig() = suspendCancellableCoroutine {
        // A page counts as 1 in the benchmark even when it turns out to be null.
        val request = Benchmark.start("getDynamicLeadConfig")
        deviceController.readDynamicLeadConfig(object : PageListener {
            override fun onPage(page: LeadConfigPage?) {
                Log.i(REMOTE, "getDynamicLeadConfig received: $page")
                request.log(1)
                if (page != null) {
                    it.resume(DeviceMapper.convertPageRecord(page))
                } else {
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }

            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "getDynamicLeadConfig error: $code $message")
                request.log()
                // "0006" and "0007" are skipped here before the general dispatch, so for this read
                // they never lead to a retry or an abort.
                if (code == "0006" || code == "0007") {
                    it.resumeWithSkipFor(state = UPLOADING, code = code)
                } else {
                    it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
                }
            }
        })
    }

    /**
     * Reads up to maxRecords logs of one type starting from minRecordId; a null set is skipped
     * with "ff03".
     */
    suspend fun getLogsByType(minRecordId: Long, logType: Int, maxRecords: Int) = suspendCancellableCoroutine {
        val name = "getLogsByType(${logType.getLogTypeName()}, " + "recId: $minRecordId, count: $maxRecords)"
        val request = Benchmark.start(name)
        // maxRecords goes into setCode and minRecordId into setOffset of the key.
        val key = RecordKey.RecordKeyBuilder()
            .setCode(maxRecords)
            .setOffset(minRecordId)
            .build()
        deviceController.readLogs(logType, key, object : IndexedRangeListener {
            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "$name error: $code $message")
                request.log()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onIndexedRange(offset: Int, logs: LogRecordSet?) {
                Log.i(REMOTE, "$name received: $logs")
                if (logs != null) {
                    request.log(logs.countRawLogs())
                    it.resume(logs.toLogBundle())
                } else {
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }
        })
    }

    /**
     * No benchmark here, and errors are reported under CONNECTING rather than UPLOADING.
     */
    suspend fun getRcDeviceInfo() = suspendCancellableCoroutine {
        deviceController.readRcDeviceInfo(object : EventListener {
            override fun onError(code: String, message: String?) {
                Log.i(REMOTE, "getRcDeviceInfo error: $code $message")
                it.dispatchFailureFor(state = CONNECTING, code = code, message = message)
            }

            override fun onEvent(info: RcDeviceInfo?) {
                Log.i(REMOTE, "RC device info: $info")
                if (info != null) {
                    it.resume(info)
                } else {
                    it.resumeWithSkipFor(state = CONNECTING, code = "ff03")
                }
            }
        })
    }

    /**
     * Bridges a DevicePageListener to a continuation: "0006" is skipped, other codes go through
     * dispatchFailureFor, and a page is mapped with convertStaticPageRecord.
     */
    private inner class ReceiveStatusCallback(
        private val name: String,
        private val benchmark: Benchmark,
        private val continuation: CancellableContinuation<DeviceLeadConfig>,
    ) : DevicePageListener {

        override fun onError(code: String, message: String?) {
            Log.i(REMOTE, "$name error: $code $message")
            benchmark.log()
            if (code == "0006") {
                continuation.resumeWithSkipFor(state = UPLOADING, code = code)
            } else {
                continuation.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }
        }

        override fun onDevicePage(page: DeviceDataPage?) {
            Log.i(REMOTE, "$name received: $page")
            benchmark.log(1)
            if (page != null) {
                continuation.resume(DeviceMapper.convertStaticPageRecord(page))
            } else {
                continuation.resumeWithSkipFor(state = UPLOADING, code = "ff03")
            }
        }
    }


    /**
     * Resumes with the first remote found, or with REMOTE_NOT_FOUND when a scan ends empty; the
     * listener replaces any earlier scan listener on the client.
     */
    suspend fun startRemoteScan(): ScanSession = suspendCancellableCoroutine { continuation ->

        sessionHandler.onRemoteScanStarted()

        // The filter holds a single entry and is passed to startScan below.
        val deviceFilter = StringAccumulator().apply { add("8001") }
        bluetoothClient.setScanListener(object : SessionCallback {
            // Replaced on each onScanStarted, so every scan starts with an empty result list.
            private var session: ScanSession = ScanSession()

            override fun onScanFinished() {
                Log.i(REMOTE, "SCAN: FINISHED")
                // Resumes only when nothing was collected; with results present, onDeviceFound has
                // already resumed.
                if (session.scanResults.isEmpty()) {
                    session.scanState = ScanStatus.REMOTE_NOT_FOUND
                    sessionHandler.onErrorOccurred(
                        PairingState.PAIRING,
                        RetryAction.RETRY,
                        "Remote not found")

                    // A continuation that was cancelled or already resumed is not active, and
                    // resuming it again would throw.
                    if (continuation.isActive) {
                        continuation.resume(session)
                    }
                }
            }

            override fun onScanStarted() {
                Log.i(REMOTE, "SCAN: STARTED")
                session = ScanSession()
            }

            override fun onDeviceFound(bondInfo: BondInfo?) {
                bondInfo?.let {
                    val serialNumber = it.name
                    val device = it.device
                    Log.i(REMOTE, "RC found. SN: $serialNumber MAC: ${device.address}")
                    // The found device is saved on the client and scanning stops, so the first
                    // remote reported becomes the result.
                    session.scanResults.add(it)
                    session.scanState = ScanStatus.REMOTE_FOUND
                    bluetoothClient.saveDevice(it)
                    bluetoothClient.stopScan()

                    // Reading isBonded here also offers the bond state to bondedChannel; otherwise
                    // it is only logged.
                    if (isBonded) {
                        Log.d(REMOTE, "This remote is already paired")
                    } else {
                        Log.d(REMOTE, "This remote is not yet paired")
                    }
                    sessionHandler.showDetail(it.name)
                    continuation.resume(session)
                }
            }
        })
        // The scan starts only after the listener is in place, so early callbacks reach it.
        bluetoothClient.startScan(deviceFilter)
    }
}
