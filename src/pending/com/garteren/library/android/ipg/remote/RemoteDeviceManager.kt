package com.garteren.library.android.ipg.remote

import android.util.Log
import app.convert.DeviceMapper
import app.convert.countRawLogs
import app.convert.toLogBundle
import app.device.listener.DevicePageListener
import app.device.listener.EventListener
import app.device.listener.IndexedRangeListener
import app.device.listener.PageListener
import app.device.listener.TimeRangeListener
import app.model.lead.device.DeviceLeadConfig
import app.rf.link.session.LogRecordSet
import app.rf.link.session.RecordKey
import e.e.b.a.telemetry.device.RcDeviceInfo
import com.garteren.library.android.ipg.remote.RemoteState.CONNECTING
import com.garteren.library.android.ipg.remote.RemoteState.UPLOADING
import common.logtype.getLogTypeName
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lead.config.LeadConfigPage
import app.rf.link.lead.config.model.DeviceDataPage

internal class RemoteDeviceManager(
    private val pairingHelper: RemoteDevicePairingHelper,
) {

    suspend fun getAllUnreadLogsCount() = coroutineScope {
        suspendCancellableCoroutine {
            val request = Benchmark.start("getAllUnreadLogsCount")
            // Collected in a child of this scope, which resumes the caller when done
            launch { it.resume(request.confirm(getAllLogFileInfoDetails(request))) }
        }
    }

    /**
     * Started with async in the caller's scope, so several log types can be queried at once and
     * awaited together.
     */
    private fun CoroutineScope.getLogFileInfoAsync(logType: Int) = async {
        suspendCancellableCoroutine<Triple<Int, Long, Long>> {
            val name = "getLogFileInfo(${getLogTypeName(logType)})"
            pairingHelper.getLogFileInfo(logType, object : TimeRangeListener {
                override fun onMessage(code: String, message: String) {
                    Log.i(REMOTE, "$name error: $code $message")
                    it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
                }

                override fun onTimeRange(receivedFrom: Long, from: Long) {
                    // Both bounds must be known to count records; the range is inclusive, so
                    // receivedFrom 10 and from 14 give 5. An unknown bound counts as 0, and this
                    // count is only logged.
                    val count = if (receivedFrom != UNKNOWN_RANGE && from != UNKNOWN_RANGE) {
                        from - receivedFrom + 1
                    } else {
                        0L
                    }
                    Log.i(REMOTE, "$name: $count records ($from, $receivedFrom)")
                    // The caller gets the raw bounds, which may still hold UNKNOWN_RANGE, not the
                    // computed count.
                    it.resume(Triple(logType, receivedFrom, from))
                }
            })
        }
    }

    /**
     * Gets changed logs
     */
    suspend fun getChangedLogs(from: Int, to: Int, isFromZero: Boolean) = suspendCancellableCoroutine {
        val request = Benchmark.start("getChangedLogs")
        val callback = object : IndexedRangeListener {
            override fun onMessage(code: String, message: String) {
                Log.i(REMOTE, "getChangedLogs error: $code $message")
                // The benchmark is stopped before the failure is dispatched, so the timing does
                // not include failure handling.
                request.stop()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onIndexedRange(receivedFrom: Int, logs: LogRecordSet?) {
                Log.i(REMOTE, "getChangedLogs received: $logs")
                if (logs != null) {
                    request.record(logs.countRawLogs())
                    it.resume(logs.toLogBundle())
                } else {
                    // A null record set is treated as a skip with code ff03, not as a failure,
                    // matching the other page and log callbacks.
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }
        }
        // A positive upper bound selects the bounded query; zero or a negative value asks for all
        // changes from the start index.
        if (to > 0) {
            pairingHelper.getChangedLogsInRange(from, to, isFromZero, callback)
        } else {
            pairingHelper.getChangedLogs(from, isFromZero, callback)
        }
    }

    /**
     * Gets dynamic lead config
     */
    suspend fun getDynamicLeadConfig() = suspendCancellableCoroutine {
        val request = Benchmark.start("getDynamicLeadConfig")
        pairingHelper.getDynamicLeadConfig(object : PageListener {
            override fun onPage(page: LeadConfigPage?) {
                Log.i(REMOTE, "getDynamicLeadConfig received: $page")
                // One page is recorded per callback, whether or not the page is null.
                request.record(1)
                if (page != null) {
                    it.resume(DeviceMapper.convertPageRecord(page))
                } else {
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }

            override fun onMessage(code: String, message: String) {
                Log.i(REMOTE, "getDynamicLeadConfig error: $code $message")
                request.stop()
                // Codes 0006 and 0007 resolve the call as a skip instead of failing the upload.
                // The static page callback treats only 0006 this way.
                if (code == "0006" || code == "0007") {
                    it.resumeWithSkipFor(state = UPLOADING, code = code)
                } else {
                    it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
                }
            }
        })
    }

    suspend fun getLogsByType(minRecordId: Long, logType: Int, maxRecords: Int) = suspendCancellableCoroutine {
        val name = "getLogsByType(${getLogTypeName(logType)}, " + "recId: $minRecordId, count: $maxRecords)"
        val request = Benchmark.start(name)
        // The builder's code field carries the record count limit and the offset field carries the
        // starting record id.
        val key = RecordKey.RecordKeyBuilder()
            .setCode(maxRecords)
            .setOffset(minRecordId)
            .build()
        pairingHelper.getLogsByType(logType, key, object : IndexedRangeListener {
            override fun onMessage(code: String, message: String) {
                Log.i(REMOTE, "$name error: $code $message")
                request.stop()
                it.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }

            override fun onIndexedRange(receivedFrom: Int, logs: LogRecordSet?) {
                Log.i(REMOTE, "$name received: $logs")
                if (logs != null) {
                    request.record(logs.countRawLogs())
                    it.resume(logs.toLogBundle())
                } else {
                    it.resumeWithSkipFor(state = UPLOADING, code = "ff03")
                }
            }
        })
    }

    suspend fun getRcDeviceInfo() = suspendCancellableCoroutine {
        pairingHelper.getRcDeviceInfo(object : EventListener {
            override fun onMessage(code: String, message: String) {
                Log.i(REMOTE, "getRcDeviceInfo error: $code $message")
                it.dispatchFailureFor(state = CONNECTING, code = code, message = message)
            }

            override fun onEvent(info: RcDeviceInfo?) {
                Log.i(REMOTE, "RC device info: $info")
                if (info != null) {
                    it.resume(info)
                }
            }
        })
    }

    /**
     * Shared listener for static device page reads: it converts the page and reports through the
     * given continuation. Nothing in this class builds one.
     */
    private inner class ReceiveStatusCallback<T>(
        private val name: String,
        private val benchmark: Benchmark<T>,
        private val continuation: CancellableContinuation<DeviceLeadConfig>,
    ) : DevicePageListener {

        override fun onMessage(code: String, message: String) {
            Log.i(REMOTE, "$name error: $code $message")
            benchmark.stop()
            if (code == "0006") {
                continuation.resumeWithSkipFor(state = UPLOADING, code = code)
            } else {
                continuation.dispatchFailureFor(state = UPLOADING, code = code, message = message)
            }
        }

        override fun onDevicePage(page: DeviceDataPage?) {
            Log.i(REMOTE, "$name received: $page")
            benchmark.record(1)
            if (page != null) {
                continuation.resume(DeviceMapper.convertStaticPageRecord(page))
            } else {
                continuation.resumeWithSkipFor(state = UPLOADING, code = "ff03")
            }
        }
    }

    companion object {
        private const val REMOTE = "==> RemoteDeviceManager"
        /**
         * Sentinel for a range bound the device could not report, held as a Long so it compares
         * directly with the Long bounds.
         */
        private const val UNKNOWN_RANGE = 0xFFFFFFFFL
    }
}
