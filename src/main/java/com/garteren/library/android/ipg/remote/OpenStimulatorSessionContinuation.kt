package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.device.listener.StatusListener
import app.rf.link.model.PackedRecord
import e.e.b.a.telemetry.status.StimulatorStatus
import kotlin.coroutines.resume

/**
 * Manually open stimulator session
 * @param record scanned stimulator node [PackedRecord]
 */
internal suspend fun RemoteDeviceManager.openStimulatorSession(record: PackedRecord): StimulatorStatus =
    suspendCancellableCoroutine { continuation ->
        pairingHelper.readDeviceData(object : StatusListener {
            override fun onError(p0: String?, p1: String?) {
                Log.i("==> RemoteDeviceManager", "openStimulatorSession error: $p0 $p1")
                continuation.dispatchFailureFor(PairingState.CONNECTING, p0, p1)
            }

            override fun onStatus(p0: StimulatorStatus?) {
                Log.i("==> RemoteDeviceManager", "Stimulator session opened: $p0")
                // Only a non-null status resumes. The handler is notified before resuming, keyed
                // by the scanned record's value; record is used only for that and is not sent with
                // the request.
                p0?.apply {
                    sessionHandler.showDetail(record.value.toString())
                    continuation.resume(this)
                }
            }
        })
    }
