package com.garteren.library.android.ipg.remote

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.Log
import app.ipg.IpgServiceLocator
import app.ipg.callback.IpgCallback
import app.lib.ble.client.android.connection.BluetoothClient
import app.bluetooth.callback.ConnectionCallback
import app.bluetooth.callback.IntCallback
import app.device.DeviceController
import app.boston.sync.ThreadManager
import app.lib.comm.device.telemetry.command.RemoteCommand
import app.rf.link.model.PackedRecord
import e.e.b.a.telemetry.status.StimulatorStatus
import app.model.rfid.StimulatorConfig
import e.e.b.a.telemetry.device.RcDeviceInfo
import app.lib.model.remote.data.lead.PageRecord
import app.log.model.LogBundle
import app.model.scheduling.ScheduleData
import app.model.stimulation.Program
import com.garteren.nm.comm.ble.handler.exception.BluetoothDeviceUnknownException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class RemoteDeviceManager(context: Context) : CoroutineScope {

    companion object {
        // Error codes that decide how a failed request is reported (see dispatchFailure)
        private val skipCodes = listOf("0021", "0002", "0038", "0039", "0049", "FFFE", "ff03")
        val baseRetryCodes = listOf("0023", "0025")
        /**
         * Holds baseRetryCodes plus its own entries. Codes are matched by exact string equality,
         * so letter case must match the reported code ("ff01" does not match "FF01").
         */
        val retryErrorCodes = baseRetryCodes + listOf("DDDD", "DDDE", "DDDF", "ff01", "ff00", "ff02", "ff04", "FFFD")
        val retryOnlyCodes = listOf("0031", "0032", "0033", "003a", "003b", "003e", "0048")
    }

    /**
     * Every channel has capacity 1 and is fed with offer(), which never suspends. Callbacks
     * therefore never block, but a value is dropped while an earlier one is still unread.
     */
    open val bondStateChannel: Channel<Int> = Channel(1)
    open val pairResultChannel: Channel<ScanStatus> = Channel(1)
    open val bondedChannel: Channel<Boolean> = Channel(1)
    /**
     * The Int is the GATT status of a disconnect. It is -1 when there is none, as with a
     * successful connect or a plain isConnected read.
     */
    open val connectionChannel: Channel<Pair<Boolean, Int>> = Channel(1)
    private val bluetoothClient: BluetoothClient = BluetoothClient.getBleClientInstance(context)
    private val pairingHelper = DeviceController.getInstance(context)
    private var uploadProgress: Pair<Int, Int> = -3 to 0
    private val job = Job()
    /**
     * Both contexts share one Job, so cancelling it stops work on either dispatcher.
     */
    private val defaultContext = IpgServiceLocator.getDefaultContext() + job
    private val ioContext = IpgServiceLocator.getIoContext() + job
    private var lastError: Throwable? = null
    private var incorrectPin: Boolean = false
    private val sessionHandler: IpgCallback = IpgServiceLocator.getLifecycleCallback()
    override val coroutineContext: CoroutineContext
        get() = defaultContext
    suspend fun getChangedDevices() = withContext(coroutineContext) {
        listOf<ScheduleData>()
    }

    suspend fun getChangedPrograms() = withContext(coroutineContext) {
        listOf<Program>()
    }

    suspend fun getChangedLogFileInfos(logFileIds: List<Int>) = withContext(coroutineContext) {
        // Each id gets its own async in this scope, so the lookups run concurrently. Results keep
        // the order of logFileIds, an empty list returns an empty list, and awaitAll fails as soon
        // as one of them fails.
        logFileIds.map { createLogsDeferred(it) }.awaitAll()
    }

    suspend fun getUnreadLogsCount() = withContext(coroutineContext) {
        listOf<Pair<Int, Int>>()
    }

    suspend fun getChangedLogs(logFileId: Int, offset: Int = 0, newestFirst: Boolean = true) = withContext(coroutineContext) {
        LogBundle(0, 0, 0, emptyList())
    }

    suspend fun getLogs(logFileId: Int, lastLoadedLogEventId: Long, numberOfLogs: Int) = withContext(coroutineContext) {
        LogBundle(0, 0, 0, emptyList())
    }

    suspend fun getStimulatorConfig() = withContext(coroutineContext) {
        StimulatorConfig()
    }

    suspend fun getPageRecord() = withContext(coroutineContext) {
        PageRecord()
    }

    suspend fun disconnectFromRemote() = withContext(ioContext) {
        // Only BluetoothDeviceUnknownException is logged and swallowed, so the caller sees a
        // normal return. Other exceptions propagate.
        try {
            bluetoothClient.requestData()
        } catch (ex: BluetoothDeviceUnknownException) {
            Log.e("==> RemoteDeviceManager", "Disconnect error: remote pairing is gone, please pair again")
        }
    }

    fun clearLastError() {
        this.lastError = null
    }

    suspend fun getDeviceInfo() = withContext(coroutineContext) {
        RcDeviceInfo()
    }


    /**
     * Reading this property also pushes the result into bondedChannel, so each read can wake a
     * waiting consumer.
     */
    val isBonded: Boolean
        get() {
            val bonded = bluetoothClient.rssi() == BluetoothDevice.BOND_BONDED
            bondedChannel.offer(bonded)
            return bonded
        }

    /**
     * Reading this property also pushes (connected, -1) into connectionChannel.
     */
    val isConnected: Boolean
        get() {
            val connected = bluetoothClient.isConnected
            connectionChannel.offer(connected to -1)
            return connected
        }

    suspend fun errorOccurred() = withContext(ioContext) {
        // Resumes at once with the stored error, or null if none was stored or clearLastError ran.
        suspendCancellableCoroutine<Throwable?> { continuation ->
            continuation.resume(lastError)
        }
    }

    suspend fun getRemoteSerialNumber() = withContext(ioContext) {
        suspendCancellableCoroutine<String> { continuation ->
            continuation.resume(bluetoothClient.targetDeviceSerialNumber ?: "N/A")
        }
    }

    suspend fun getUploadProgress() = withContext(ioContext) {
        suspendCancellableCoroutine<Pair<Int, Int>> { continuation ->
            continuation.resume(uploadProgress)
        }
    }

    suspend fun unPairRemote() = withContext(ioContext) {
        bluetoothClient.initialize()
    }

    open suspend fun startScan(): Unit = withContext(ioContext) {
        bluetoothClient.reconnect()
    }

    open suspend fun stopScan(): Unit = withContext(ioContext) {
        bluetoothClient.close()
    }

    open suspend fun submitPin(code: String): Unit = withContext(ioContext) {
        val ans = bluetoothClient.setPinCode(code)
        Log.i("==> RemoteDeviceManager", "PIN set: $ans")
    }

    suspend fun connectToRemote() = withContext(ioContext) {
        Log.d("==> RemoteDeviceManager", "connectToRemote()")
        sessionHandler.onConnecting()
        bluetoothClient.connect()

    }

    open suspend fun pairRemote(): PairingResult = withContext(ioContext) {
        bluetoothClient.createBond(true)
    }

    fun closeConnection() {
        ThreadManager.getInstance().cancelAll()
    }

    suspend fun isComplete(value: Int): Boolean = withContext(ioContext) {
        false
    }

    suspend fun sendCommand(command: RemoteCommand): RemoteCommand = withContext(ioContext) {
        command
    }

    suspend fun sendRecordCommand(command: RemoteCommand): PackedRecord = withContext(ioContext) {
        PackedRecord()
    }

    suspend fun readCommand(): RemoteCommand = withContext(ioContext) {
        RemoteCommand()
    }

    suspend fun getDeviceStatus() = withContext(ioContext) {
        StimulatorStatus()
    }

    init {
        bluetoothClient.setCallback(object : IntCallback {
            override fun accept(value: Int) {
                bondStateChannel.offer(value)
                when (value) {
                    BluetoothDevice.BOND_NONE -> {
                        Log.i("==> RemoteDeviceManager", "BONDING: NONE")
                        // The incorrect-PIN result is reported only once per flag set, because the
                        // flag is cleared right after. bondedChannel still gets false either way.
                        if (incorrectPin) {
                            pairResultChannel.offer(ScanStatus.INCORRECT_PIN)
                            sessionHandler.onRemoteFound(PairingState.PAIRING, RetryAction.RETRY, "Incorrect PIN")
                            incorrectPin = false
                        }
                        bondedChannel.offer(false)
                    }
                    BluetoothDevice.BOND_BONDING -> {
                        Log.i("==> RemoteDeviceManager", "BONDING: BONDING...")
                    }
                    BluetoothDevice.BOND_BONDED -> {
                        Log.i("==> RemoteDeviceManager", "BONDING: SUCCESS")
                        pairResultChannel.offer(ScanStatus.SUCCESS)
                        bondedChannel.offer(true)
                        // A successful bond clears any pending incorrect-PIN flag, so a later
                        // BOND_NONE is not reported as a wrong PIN.
                        incorrectPin = false
                        sessionHandler.showTitle(bluetoothClient.targetDeviceSerialNumber)
                    }
                }
            }
        })
        bluetoothClient.setStateListener(object: ConnectionCallback{
            // The connection counts as ready only here, not in onConnectionChanged, which acts
            // only on disconnects.
            override fun onDescriptorWritten() {
                Log.i("==> RemoteDeviceManager", "CONNECT: FINISHED")
                connectionChannel.offer(true to -1)
                sessionHandler.onConnected()
            }

            override fun onConnectionChanged(connected: Boolean, errorCode: Int) {
                Log.i("==> RemoteDeviceManager", "CONNECTED: $connected, GATT status: ${gattStatusText(errorCode)}" )
                if (!connected) {
                    connectionChannel.offer(connected to errorCode)
                    Log.w("==> RemoteDeviceManager", "Cancelling running tasks")
                    // Disconnecting cancels every task in ThreadManager, not only those started by
                    // this class.
                    closeConnection()
                }
            }

            override fun onServicesDiscovered() {
                Log.i("==> RemoteDeviceManager", "CONNECT: STARTED")
            }
        })
    }

    /**
     * Statuses without a label are logged as their plain number.
     */
    private fun gattStatusText(status: Int) = when (status) {
        BluetoothGatt.GATT_SUCCESS -> "Success"
        133 -> "Error"
        19 -> "Disconnected by RC"
        22 -> "Disconnected by mobile"
        8 -> "Connection timeout"
        else -> status.toString()
    }

    /**
     * The session handler is told about the action before the caller's coroutine resumes with the
     * exception. A null message becomes "Empty message".
     */
    private fun resumeWithAbort(continuation: Continuation<*>, state: PairingState, code: String, message: String?) {
        sessionHandler.onRemoteFound(state, RetryAction.ABORT, code)
        continuation.resumeWithException(AbortException(code, message ?: "Empty message"))
    }

    private fun resumeWithSkip(continuation: Continuation<*>, state: PairingState, code: String) {
        sessionHandler.onRemoteFound(state, RetryAction.SKIP, code)
        continuation.resumeWithException(SkipException(code))
    }

    private fun resumeWithRetry(continuation: Continuation<*>, state: PairingState, code: String, message: String?) {
        sessionHandler.onRemoteFound(state, RetryAction.RETRY, code)
        continuation.resumeWithException(RetryException(code, message ?: "Empty message"))
    }

    // Reports the failure and resumes the continuation with the matching exception for the error code
    private fun dispatchFailure(continuation: Continuation<*>, state: PairingState, errorCode: String?, message: String?) {
        // Order matters: a null code always aborts, and skipCodes is checked before the retry
        // lists, so a code listed in both would be skipped rather than retried. Any code in none
        // of the lists aborts.
        when (errorCode) {
            null -> resumeWithAbort(continuation, state, "null", message)
            in skipCodes -> resumeWithSkip(continuation, state, errorCode)
            in retryOnlyCodes, in retryErrorCodes -> resumeWithRetry(continuation, state, errorCode, message)
            else -> resumeWithAbort(continuation, state, errorCode, message)
        }
    }

    private fun createLogsDeferred(logId: Int): Deferred<Triple<Int, Long, Long>> = async { Triple(logId, 0L, 0L) }

    private fun createProgressDeferred(logId: Int): Deferred<Pair<Int, Int>> = async { logId to 0 }
}
