/*
 * Runs a background Android service that connects to a remote control, prepares a stimulator
 * through it and uploads stimulator data in typed chunks through the abstract uploadData. A start
 * command either starts an upload, postpones it or cancels it. An upload runs startUploadPrepAsync
 * and then startUploadAsync, in that order, both as children of uploadJob on the io dispatcher.
 * While they run, watcher coroutines on the connection and bond-state channels turn a lost link
 * into a RetryException. uploadProgress, averageLogsPerMinute, currentStimSerial and the channel
 * fields are shared between these steps, and subclasses receive progress and errors through the
 * abstract callbacks.
 */
package app.device.report

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.util.Log
import androidx.core.content.edit
import app.ipg.IpgServiceLocator
import app.ipg.bluetooth.getLogStringRes as getLogTypeName
import app.convert.countLogs
import app.convert.isNullOrEmpty
import model.gson.adapter.ByteArrayBase64Adapter
import app.rf.link.model.PackedRecord
import com.garteren.library.android.ipg.remote.NetworkException
import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RemoteDeviceManager
import com.garteren.library.android.ipg.remote.RetryAction
import com.garteren.library.android.ipg.remote.RetryException
import com.garteren.library.android.ipg.remote.SkipException
import com.garteren.library.android.ipg.remote.getStaticLeadConfig
import com.garteren.library.android.ipg.remote.getStimulatorProperties
import com.garteren.library.android.ipg.remote.linkStimulator
import com.garteren.library.android.ipg.remote.openRcCommSession
import com.garteren.library.android.ipg.remote.openStimulatorSession
import com.garteren.library.android.ipg.remote.scanStimulator
import com.garteren.nm.comm.ble.handler.exception.BluetoothDeviceUnknownException
import com.google.gson.GsonBuilder
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach

/**
 * Remote Control Telemetry -
 * Opens the remote control connection and prepares the stimulator for uploading.
 */
abstract class BaseIpgUploadService : Service(),
        CoroutineScope {

    /**
     * Obtained lazily from IpgServiceLocator on first use; every connection, scan and data read in
     * this class goes through this manager.
     */
    protected val remoteDeviceManager: RemoteDeviceManager by lazy { IpgServiceLocator.remoteDeviceManager }

    private val lifecycleCallback by lazy { IpgServiceLocator.lifecycleCallback }

    /**
     * Subscription of the bond-state watcher; it is cancelled after all data types are done, so
     * the watcher ends and the deferred of startUploadAsync can complete.
     */
    private var bondStateSubscription: ReceiveChannel<Int>? = null

    /**
     * Holds the latest connection subscription. setupConnection and both watcher coroutines
     * overwrite it, so a later cancel reaches only the one opened most recently.
     */
    private var resultChannel: ReceiveChannel<Pair<Boolean, Int>>? = null

    /**
     * Parent of every coroutine this service starts. Cancelling it stops the upload, and
     * throwIfNotCancelled and failIfNotCancelled read its state to drop errors raised during
     * teardown.
     */
    private val uploadJob = Job()

    /**
     * Every launch and async in this class runs on the io dispatcher as a child of uploadJob.
     */
    override val coroutineContext: CoroutineContext = IpgServiceLocator.ioDispatcher + uploadJob

    /**
     * Grown through LogUtils.addPoint, with dy given the number of records expected and dx the
     * number uploaded; it is reported to subclasses and to onProgressUpdated when an upload ends
     * or is postponed.
     */
    private var uploadProgress: Pair<Int, Int> = 0 to 0

    /**
     * Running average of uploaded logs per minute; the log upload methods reset it to 100, and it
     * is passed to the lifecycle callback on completion or postponement.
     */
    private var averageLogsPerMinute = 100

    /**
     * Serial value of the prepared stimulator; it stays -1 until preparation succeeds and selects
     * the preferences file that holds the read positions for each type.
     */
    private var currentStimSerial: Int = -1

    /**
     * Started-only service: binding is refused by returning null.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Opens the remote-control session, then scans, links and opens a session with a stimulator.
     * It returns null only when the remote control rejects the session, after reportException has
     * already asked the service to stop; the caller treats null like a timeout, as a failed
     * prepare.
     */
    private suspend fun prepareStimulator(): PackedRecord? {
        val rcInfo = remoteDeviceManager.getRcDeviceInfo()
        val remoteId =rcInfo.telemetryId

        // The session is keyed by the value of the remote control's telemetry id.
        val isAccepted = remoteDeviceManager.openRcCommSession(
            remoteId.value
        )

        if (!isAccepted) {
            reportException(RetryException(message = "RC comm session could not be opened"))
            return null
        }

        val stimulator = remoteDeviceManager.scanStimulator()
        // The scanned stimulator is linked first, then its session is opened.
        remoteDeviceManager.linkStimulator(stimulator)
        remoteDeviceManager.openStimulatorSession(stimulator)
        // The scanned record is returned so the caller can store its value as currentStimSerial.
        return stimulator
    }

    /**
     * Connects to the remote control and suspends until the connection channel reports success. If
     * already connected it returns at once without touching resultChannel. It has no timeout of
     * its own, so callers wrap it in a 30 second withTimeoutOrNull.
     */
    private suspend fun setupConnection() {
        if (remoteDeviceManager.isConnected) return

        remoteDeviceManager.connectToRemote()

        resultChannel = remoteDeviceManager.connectionChannel.openSubscription()

        // consumeEach cancels the subscription whenever the block leaves, including through the
        // non-local return on success.
        resultChannel?.consumeEach { result ->
            if (result.first) {
                // Returns from setupConnection itself, not only from the lambda.
                return
            } else {
                // A failed attempt is reported, but waiting goes on over the same channel, so a
                // later success still ends the call; status 0x13 selects code ff04 and any other
                // status ff02.
                lifecycleCallback.onErrorOccurred(
                    PairingState.CONNECTING,
                    RetryAction.RETRY,
                    "ff01"
                )
                reportException(
                    RetryException(
                        code = if (result.second == 0x13) "ff04" else "ff02",
                        message = "Connection attempt failed",
                    )
                )
            }
        }

    }

    /**
     * Ignores the exception it is given and only asks the service to stop.
     */
    private fun reportException(exception: RetryException) {
        stopSelf()
    }

    /**
     * Handles a postpone request: it cancels the running work, disconnects if connected and closes
     * the connection, then reports the progress reached and the average rate before leaving the
     * foreground and stopping.
     */
    private fun postponeUpload() = launch {
        Log.d("==> IPG Service", "Postponing upload...")
        uploadJob.cancelChildren()
        if (remoteDeviceManager.isConnected) {
            remoteDeviceManager.disconnectFromRemote()
        }
        remoteDeviceManager.closeConnection()
        onProgressUpdated(uploadProgress)
        lifecycleCallback.onUploadPostponed(averageLogsPerMinute)
        stopForeground(true)
        stopSelf()
    }

    /**
     * Rethrows only while uploadJob is active. After cancellation the error is dropped and the
     * caller carries on, so failures racing with teardown do not surface as upload errors.
     */
    private fun throwIfNotCancelled(e: Exception) {
        if (!uploadJob.isCancelled) {
            throw e
        }
    }

    /**
     * Follows the same rule as throwIfNotCancelled, wrapping msg in an IllegalStateException.
     */
    private fun failIfNotCancelled(msg: String) {
        if (!uploadJob.isCancelled) {
            throw IllegalStateException(msg)
        }
    }

    /**
     * Opens one preferences file per stimulator serial with mode 0 (Context.MODE_PRIVATE). Its
     * keys are log types as strings, and its values are the last saved record ids.
     */
    private fun getStimPreferences(stimSerial: Int): SharedPreferences =
            getSharedPreferences("com.garteren.library.android.ipg.delta$stimSerial", 0)

    /**
     * Runs preparation and upload strictly in order. The empty CoroutineExceptionHandler keeps an
     * uncaught failure of this launch from reaching the thread's default handler; errors are
     * handed to onUploadError below instead.
     */
    private fun startUpload(intent: Intent) = launch(CoroutineExceptionHandler { _, _ -> }) {
        try {
            startUploadPrepAsync().await()
            startUploadAsync(intent).await()
            Log.d("==> IPG Service", "Upload done")
            onProgressUpdated(uploadProgress)
        } catch (e: Throwable) {
            Log.e("==> IPG Service", "Upload error: $e")
            // Plain cancellation from postpone, cancel or teardown stays silent, but a
            // TimeoutCancellationException counts as a failure and is reported; an unknown
            // Bluetooth device is mapped to a RetryException with code DDDB.
            when (e) {
                is CancellationException ->
                    if (e is TimeoutCancellationException) {
                        onUploadError(e)
                    }
                is BluetoothDeviceUnknownException ->
                    onUploadError(RetryException("DDDB",
                            "Pairing does not exist or removed"))
                else ->
                    onUploadError(e)
            }
        } finally {
            // Disconnect errors are only logged, so the job cancellation and stopSelf below always
            // run.
            try {
                if (remoteDeviceManager.isConnected) {
                    remoteDeviceManager.disconnectFromRemote()
                }
            } catch (e: Throwable) {
                Log.d("==> IPG Service", "Error when disconnecting", e)
            }
            uploadJob.cancelChildren()
            // Cancelling uploadJob itself, and not only its children, ends the service scope; a
            // cancelled job starts no further coroutines.
            uploadJob.cancel()
            stopSelf()
        }
    }

    /**
     * Uploads each requested data type in order while two watcher children guard the link. Because
     * the watchers are children of this deferred, it completes only after their subscriptions are
     * cancelled following the loop. An exception a watcher throws fails the deferred and reaches
     * startUpload through await.
     */
    private fun startUploadAsync(intent: Intent) = async {
        Log.d("==> IPG Service", "Stimulator upload started: ${Date()}")
        onUploadStarted()
        lifecycleCallback.onUploadStarted()
        // Connection watcher: a disconnect during upload is reported with PairingState.UPLOADING
        // and ends the upload unless it is already cancelled.
        launch {
            resultChannel = remoteDeviceManager.connectionChannel.openSubscription()
            resultChannel?.consumeEach { (connected, status) ->
                if (!connected) {
                    lifecycleCallback.onErrorOccurred(
                            PairingState.UPLOADING, RetryAction.RETRY, "ff02")
                    throwIfNotCancelled(RetryException(
                            if (status == 19) "ff04" else "ff02",
                            "Connection is gone!"))
                }
            }
        }
        // Bond watcher: losing the bond (BOND_NONE) aborts the upload with code DDDB, the same
        // code startUpload uses for an unknown device.
        launch {
            bondStateSubscription = remoteDeviceManager.bondStateChannel.openSubscription()
            bondStateSubscription?.consumeEach { status ->
                if (status == BluetoothDevice.BOND_NONE) {
                    lifecycleCallback.onErrorOccurred(
                            PairingState.UPLOADING,
                            RetryAction.RETRY, "DDDB")
                    throwIfNotCancelled(RetryException(
                            "DDDB",
                            "Pairing does not exist or removed"))
                }
            }
        }
        // Types come from the key.data.type extra, and a missing or empty array falls back to
        // LogTypes.primaryOrder. Each type is fully read and uploaded before the next one starts.
        for (type: Int in intent.getIntArrayExtra("key.data.type")
                ?.takeIf { it.isNotEmpty() } ?: LogTypes.primaryOrder) {
            try {
                // Types 1, 2 and 4 to 6 only fetch data here and are sent below as a single JSON
                // payload; types 3 and 7 upload their own chunks. For the list types 1 and 2
                // progress gains the list size on both axes, while a single object counts as 1.
                val data = when (type) {
                    1 -> {
                        remoteDeviceManager.getChangedPrograms().also {
                            uploadProgress = LogUtils.addPoint(uploadProgress, it.size, it.size)
                        }
                    }
                    2 -> {
                        remoteDeviceManager.getChangedDevices().also {
                            uploadProgress = LogUtils.addPoint(uploadProgress, it.size, it.size)
                        }
                    }
                    3 -> {
                        uploadChangedLogs()
                    }
                    4 -> {
                        remoteDeviceManager.getStimulatorProperties().also {
                            uploadProgress = LogUtils.addPoint(uploadProgress, 1, 1)
                        }
                    }
                    5 -> {
                        remoteDeviceManager.getDynamicLeadConfig().also {
                            uploadProgress = LogUtils.addPoint(uploadProgress, 1, 1)
                        }
                    }
                    6 -> {
                        remoteDeviceManager.getStaticLeadConfig().also {
                            uploadProgress = LogUtils.addPoint(uploadProgress, 1, 1)
                        }
                    }
                    7 -> {
                        // The extra is cast unchecked to a map from log type to record count; when
                        // it is absent, nothing is read for this type.
                        intent.getSerializableExtra("key.extra.log.options")
                                ?.let { uploadMostRecentLogs(it as Map<Int, Int>) }
                    }
                    else -> {
                        // An unknown type raises IllegalStateException unless the upload is
                        // already cancelled, in which case the loop moves on.
                        failIfNotCancelled("Unsupported data type: $type")
                    }
                }
                // Log types upload their own data in chunks
                if (type != 3 && type != 7) {
                    // Status 200 is success, -100 becomes a NetworkException, and any other code
                    // an IllegalStateException, each only while uploadJob is active.
                    val statusCode = uploadData(gson.toJson(data), type)
                    when (statusCode) {
                        200 -> {
                            // Do nothing.
                        }
                        -100 ->
                            throwIfNotCancelled(NetworkException())
                        else ->
                            failIfNotCancelled("Error when trying to upload data: $statusCode")
                    }
                }
            } catch (e: SkipException) {
                // A SkipException skips only the current type. Code 0007 also tries to reconnect
                // for up to 30 seconds; a timeout there is ignored, and the loop continues with
                // the next type.
                Log.d("==> IPG Service",
                        "caught SkipException (code: ${e.errorCode}), " +
                                "skipping data type: $type")
                if (e.errorCode == "0007") {
                    withTimeoutOrNull(TimeUnit.SECONDS.toMillis(30L)) {
                        setupConnection()
                    }
                }
            }
        }
        // Cancelling both subscriptions ends the watcher children, which lets this deferred
        // complete.
        resultChannel?.cancel()
        bondStateSubscription?.cancel()
        lifecycleCallback.onUploadCompleted(averageLogsPerMinute)
        Log.d("==> IPG Service", "Stimulator upload finished: ${Date()}")
    }

    /**
     * Connects within 30 seconds, starts a connection watcher, then prepares the stimulator within
     * another 30 seconds and records its serial. The watcher is a child of this deferred, so the
     * deferred completes only once resultChannel is cancelled after a successful prepare.
     */
    private fun startUploadPrepAsync() = async {
        onPrepareStarted()
        withContext(IpgServiceLocator.defaultDispatcher + uploadJob) {
            withTimeoutOrNull(TimeUnit.SECONDS.toMillis(30L)) {
                setupConnection()
            } ?: run {
                lifecycleCallback.onErrorOccurred(PairingState.CONNECTING,
                        RetryAction.RETRY, "ff01")
                throwIfNotCancelled(RetryException("ff01",
                        "Connection attempt timed out"))
            }
        }
        launch {
            resultChannel = remoteDeviceManager.connectionChannel.openSubscription()
            resultChannel?.consumeEach { (connected, status) ->
                if (!connected) {
                    lifecycleCallback.onErrorOccurred(PairingState.CONNECTING,
                            RetryAction.RETRY, "ff02")
                    throwIfNotCancelled(RetryException(
                            if (status == 19) "ff04" else "ff02",
                            "Connection is gone!"))
                }
            }
        }
        onPrepareFinished()
        withContext(IpgServiceLocator.defaultDispatcher + uploadJob) {
            // Null here means either a timeout or a session rejected in prepareStimulator. If the
            // run block does not throw, result becomes Unit, which also lands in the else branch
            // below.
            val result = withTimeoutOrNull(TimeUnit.SECONDS.toMillis(30L)) {
                prepareStimulator()
            } ?: run {
                throwIfNotCancelled(RetryException(message = "Could not prepare stimulator"))
            }
            if (result is PackedRecord) {
                currentStimSerial = result.value
                // Ends the connection watcher started above, so the deferred can complete.
                resultChannel?.cancel()
            } else {
                lifecycleCallback.onErrorOccurred(PairingState.CONNECTING,
                        RetryAction.RETRY, "Stimulator prepare timed out")
                throwIfNotCancelled(RetryException("ff02",
                        "Stimulator prepare timed out!"))
            }
        }

    }

    /**
     * Performs the same teardown as postponeUpload, but reports neither progress nor the average
     * rate.
     */
    private fun cancelUpload() = launch {
        Log.d("==> IPG Service", "Canceling upload...")
        uploadJob.cancelChildren()
        if (remoteDeviceManager.isConnected) {
            remoteDeviceManager.disconnectFromRemote()
        }
        remoteDeviceManager.closeConnection()
        stopForeground(true)
        stopSelf()
    }

    /**
     * Upload unread data (in chunks) for each log type. The limit represents the maximum number
     * of records that can be read in a single call to stimulator.
     *
     * @param limit the maximum number of records allowed to read in a single call
     */
    private suspend fun uploadChangedLogs(limit: Int = 100) {
        withContext(coroutineContext) {
            // getUnreadLogsCount yields pairs of log type and count; only positive counts add to
            // the expected total.
            val progressList = remoteDeviceManager.getUnreadLogsCount()
            val unreadLogs = progressList.filter { it.second > 0 }.sumOf { it.second }
            Log.d("==> IPG Service", "Total unread logs: $unreadLogs")
            uploadProgress = LogUtils.addPoint(uploadProgress, dy = unreadLogs)
            onUploadProgress(uploadProgress)
            // Log types are visited in LogTypes.logCodes order, and types with no unread records
            // are skipped before any read.
            for (logType: Int in LogTypes.logCodes) {
                if (LogUtils.sumWhereKeyEquals(progressList, logType) <= 0) {
                    continue
                }
                // Reset for each log type together with executionCount, so a later type replaces
                // the average of earlier ones.
                averageLogsPerMinute = 100
                var executionCount = 0
                try {
                    // Reads chunks of up to limit records until a chunk is empty or shorter than
                    // limit, which ends the unread data for that type.
                    while (true) {
                        val startTime = System.nanoTime()
                        val data = remoteDeviceManager.getChangedLogs(logType, limit)
                        if (!data.isNullOrEmpty()) {
                            val statusCode = uploadData(gson.toJson(data), 3)
                            when (statusCode) {
                                200 -> {
                                    // Do nothing.
                                }
                                -100 ->
                                    throwIfNotCancelled(NetworkException())
                                else ->
                                    failIfNotCancelled(
                                            "Error when trying to upload data: $statusCode")
                            }
                            val logSize = data.countLogs()
                            uploadProgress = LogUtils.addPoint(uploadProgress, dx = logSize)
                            val elapsed = System.nanoTime() - startTime
                            // Milliseconds per log. For example, 100 logs in 2000 ms give 20 ms,
                            // so logsPerSecondF is 1000 / 20 = 50 and logsPerMinute is 3000.
                            val executionTime = TimeUnit.NANOSECONDS.toMillis(elapsed) / logSize
                            val logsPerSecondF =
                                    TimeUnit.SECONDS.toMillis(1).toFloat() / executionTime
                            val logsPerMinute = (60 * logsPerSecondF).toInt()
                            Log.d("==> IPG Service",
                                    "Average speed: $logsPerSecondF(r/sec), $logsPerMinute(r/min)")
                            // Cumulative mean over the chunks: the starting 100 is multiplied by 0
                            // on the first chunk and drops out. For example, 3000 then 1500 give
                            // (3000 * 1 + 1500) / 2 = 2250 in integer division.
                            executionCount++
                            averageLogsPerMinute =
                                    (averageLogsPerMinute * (executionCount - 1) + logsPerMinute) /
                                            executionCount
                            // The milliseconds per log go in as requestSpeed.
                            onUploadProgress(uploadProgress, executionTime)
                            Log.d("==> IPG Service",
                                    "Cumulative Average Logs/m: $averageLogsPerMinute")
                            if (logSize < limit) {
                                break
                            }
                        } else {
                            break
                        }
                    }
                } catch (e: SkipException) {
                    // Abandons only the current log type; records already uploaded for it stay
                    // counted.
                    Log.d("==> IPG Service",
                            "caught SkipException (code: ${e.errorCode}), " +
                                    "skipping log type: ${logType.getLogTypeName()}")
                }
            }
        }
    }

    /**
     * Upload most recent data (in chunks) by a given log type and limit (if the latter was
     * specified).
     */
    private suspend fun uploadMostRecentLogs(taskOptions: Map<Int, Int>, limit: Int = 10) {
        withContext(coroutineContext) {
            // Types asking for zero or a negative count are dropped and never read.
            val prunedTaskOptions = taskOptions.filterValues { it > 0 }
            Log.d("==> IPG Service", "Task options: ${prunedTaskOptions.map {
                "${it.key.getLogTypeName()} : ${it.value}"
            }}")
            // Entries whose first or last id equals 0xFFFFFFFF are left out before any start id is
            // computed.
            val recIds = remoteDeviceManager.getChangedLogFileInfos(prunedTaskOptions.keys.toList())
                    .filterNot { it.second == 0xFFFFFFFFL || it.third == 0xFFFFFFFFL }
            // Loads the last saved record id for each requested type from this stimulator's
            // preferences, or -1 where none is stored; this relies on currentStimSerial set during
            // preparation.
            val localDelta = getStimPreferences(currentStimSerial)
                    .let { prefs ->
                        prunedTaskOptions.keys.fold(hashMapOf<Int, Long>()) { acc, type ->
                            acc[type] = prefs.getLong(type.toString(), -1)
                            acc
                        }
                    }
            Log.d("==> IPG Service", "Local delta: ${LogUtils.describeLongMap(localDelta)}")
            val uploadConfig = recIds.map { (type: Int, firstId: Long, lastId: Long) ->
                val localStartId = localDelta[type] ?: -1L
                val maxRecords = prunedTaskOptions[type]
                        ?.toLong() ?: 0L
                // With a saved position, reading resumes there unless more than maxRecords are
                // newer: saved 500, lastId 800 and max 100 give 700. Without one, the newest
                // maxRecords are taken, or everything from firstId - 1 if fewer exist: firstId 10,
                // lastId 50 and max 100 give 9.
                val startRecId = if (localStartId > -1) {
                    if (lastId - localStartId > maxRecords) {
                        lastId - maxRecords
                    } else {
                        localStartId
                    }
                } else {
                    if (lastId - firstId > maxRecords) {
                        lastId - maxRecords
                    } else {
                        firstId - 1
                    }
                }
                Triple(type, startRecId, lastId)
            }.filter { (_, startId, lastId) ->
                lastId > startId
            }
            // Adds LogUtils.spanOf of each remaining triple to the expected total; triples whose
            // lastId is not above their start id were filtered out above.
            val unreadLogs = uploadConfig.sumOf { LogUtils.spanOf(it) }
            uploadProgress = LogUtils.addPoint(uploadProgress, dy = unreadLogs)
            onUploadProgress(uploadProgress)
            Log.d("==> IPG Service", "uploadConfig: ${LogUtils.describeTripleList(uploadConfig)}")
            averageLogsPerMinute = 100
            // Counts the uploaded chunks over all log types for the running average
            var executionCount = 0
            for ((logType, startId, lastId) in uploadConfig) {
                // For example, start 700 and lastId 800 give 100 records, requested in chunks of
                // at most limit.
                val totalLogs = (lastId - startId).toInt()
                Log.d("==> IPG Service",
                        "Requested: ${logType.getLogTypeName()}: $totalLogs")
                var startRecId = startId
                // requestSize never grows and only shrinks to the remaining span. For example,
                // with limit 10 and a position of 795 out of 800, the last request is 5.
                var requestSize = minOf(limit, totalLogs)
                while (startRecId < lastId) {
                    val startTime = System.nanoTime()
                    try {
                        val result = remoteDeviceManager.getLogsByType(startRecId,
                                logType, requestSize)
                        val responseSize = result.countLogs()
                        Log.d("==> IPG Service", "Read chunk size: $responseSize")
                        val statusCode = uploadData(gson.toJson(result), 3)
                        when (statusCode) {
                            200 -> {
                                // Do nothing.
                            }
                            -100 ->
                                throwIfNotCancelled(NetworkException())
                            else ->
                                failIfNotCancelled("Error when trying to upload data: $statusCode")
                        }
                        // The last record id of each non-empty chunk is saved right after upload,
                        // so a later run resumes after the last chunk sent instead of at the start
                        // of the span.
                        getStimPreferences(currentStimSerial).edit {
                            if (responseSize > 0) {
                                val lastRecId = LogUtils.getLogs(result, logType).lastOrNull()?.recordId ?: -1L
                                Log.d("==> IPG Service", "Saving lastReadRecId for ${logType.getLogTypeName()}: $lastRecId")
                                putLong(logType.toString(), lastRecId)
                            }
                        }
                        startRecId += responseSize
                        // lastId - startId - (startRecId - startId) equals lastId - startRecId,
                        // the number of records still left.
                        requestSize = minOf(requestSize, (lastId - startId - (startRecId - startId)).toInt())
                        val elapsed = System.nanoTime() - startTime
                        // Milliseconds per record, computed as in uploadChangedLogs but from
                        // responseSize.
                        val executionTime = TimeUnit.NANOSECONDS.toMillis(elapsed) / responseSize
                        val logsPerSecondF =
                                TimeUnit.SECONDS.toMillis(1).toFloat() / executionTime
                        val logsPerMinute = (60 * logsPerSecondF).toInt()
                        Log.d("==> IPG Service",
                                "Average speed: $logsPerSecondF(r/sec), $logsPerMinute(r/min)")
                        executionCount++
                        averageLogsPerMinute =
                                (averageLogsPerMinute * (executionCount - 1) + logsPerMinute) /
                                        executionCount
                        Log.d("==> IPG Service",
                                "Cumulative Average Logs/m: $averageLogsPerMinute")
                        uploadProgress = LogUtils.addPoint(uploadProgress, dx = responseSize)
                        onUploadProgress(uploadProgress, executionTime)
                    } catch (e: SkipException) {
                        // Only a malformed record is skipped, other errors abort the upload
                        if (e.errorCode != "0049") {
                            // Any other skip code leaves this method and reaches startUploadAsync,
                            // which skips the whole data type.
                            throw e
                        }
                        Log.e("==> IPG Service",
                                "Chunk contains malformed record, skipping $requestSize records")
                        val elapsed = System.nanoTime() - startTime
                        val executionTime = TimeUnit.NANOSECONDS.toMillis(elapsed)
                        // The skipped records leave the expected total, so progress can still
                        // reach its end; the position then advances past the whole request.
                        uploadProgress = LogUtils.subtractPoint(uploadProgress, dy = requestSize)
                        onUploadProgress(uploadProgress, executionTime / requestSize)
                        startRecId += requestSize
                        requestSize = minOf(requestSize, (lastId - startId - (startRecId - startId)).toInt())
                    }
                }
            }
        }

    }

    /**
     * A postpone or cancel action tears down the current upload, and any other non-null intent
     * starts a new one. The value from super is Service's default sticky mode, so a restart may
     * bring a null intent, which starts nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "action.ipg.upload.postponed" -> {
                postponeUpload()
                return super.onStartCommand(intent, flags, startId)
            }
            "action.ipg.upload.canceled" -> {
                cancelUpload()
                return super.onStartCommand(intent, flags, startId)
            }
        }
        intent?.let { startUpload(it) }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Sends one JSON payload of the given data type and returns a status: 200 counts as success,
     * -100 as a network failure, and any other value as an error.
     */
    abstract suspend fun uploadData(data: String, dataType: Int): Int

    abstract fun onUploadStarted()

    abstract fun onProgressUpdated(progress: Pair<Int, Int>)

    /**
     * requestSpeed carries milliseconds per record, or -1 when no timing is given.
     */
    abstract fun onUploadProgress(
            progress: Pair<Int, Int>, requestSpeed: Long = -1L)

    abstract fun onPrepareFinished()

    abstract fun onPrepareStarted()

    /**
     * Receives failures from startUpload, except plain cancellations.
     */
    abstract fun onUploadError(error: Throwable)

    companion object {

        // Serializer shared by every payload: it pretty-prints, skips HTML escaping and writes
        // byte arrays through ByteArrayBase64Adapter.
        private val gson = GsonBuilder()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .registerTypeAdapter(ByteArray::class.java, ByteArrayBase64Adapter())
                .create()

    }

}
