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
        // isMrn is true only when the record type is 4; the record's value is what gets linked.
        pairingHelper.linkStimulator(record.value, isMrn, object : EntryListener {
            override fun onError(p0: String?, p1: String?) {
                Log.i("==> RemoteDeviceManager", "linkStimulator error: $p0 $p1")
                continuation.dispatchFailureFor(PairingState.CONNECTING, p0, p1)
            }

            override fun onEntry(p0: PackedRecord?) {
                Log.i(
                    "==> RemoteDeviceManager",
                    "Stimulator linked: ${p0?.value} (${p0?.let { it.getTypeName() }})"
                )
                // Only a non-null entry resumes. The session handler is told before the caller
                // resumes, and gets the scanned record's value, not the returned entry's.
                p0?.apply {
                    sessionHandler.showLabel(record.value.toString())
                    continuation.resume(this)
                }
            }
        })
    }
