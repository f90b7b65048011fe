/*
 * Wraps the callback-based stimulator link request in a suspending call. The scanned record's
 * value and a flag computed from its type go to the device controller. The listener either reports
 * a failure for the connecting stage or, once an entry arrives, notifies the session handler and
 * resumes with that entry.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.ipg.bluetooth.getTypeName
import app.device.listener.EntryListener
import app.rf.link.model.PackedRecord
import kotlin.coroutines.resume

/**
 * Link to scanned stimulator
 * @param record scanned stimulator node [PackedRecord]
 */
internal suspend fun RemoteDeviceManager.linkStimulator(record: PackedRecord) =
    suspendCancellableCoroutine { continuation: CancellableContinuation<PackedRecord> ->
        val isMrn = record.type == 4
        deviceController.linkStimulator(record.value, isMrn, object : EntryListener {
            override fun onError(code: String?, message: String?) {
                Log.i("==> RemoteDeviceManager", "linkStimulator error: $code $message")
                continuation.dispatchFailureFor(PairingState.CONNECTING, code, message)
            }

            override fun onEntry(entry: PackedRecord?) {
                Log.i(
                    "==> RemoteDeviceManager",
                    "Stimulator linked: ${entry?.value} (${entry?.getTypeName()})"
                )
                entry?.apply {
                    // The handler is given the scanned record's value, not the value of the entry
                    // the controller returned.
                    sessionHandler.onStimulatorLinked(record.value.toString())
                    continuation.resume(this)
                }
            }
        })
    }
