/*
 * Suspends while the device controller opens a stimulator session, then resumes with the reported
 * status, while errors go to the failure path for the connecting stage. The scanned record is not
 * sent to the controller; its value is only used to ask the session handler to show details once a
 * status arrives.
 */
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
        deviceController.openStimulatorSession(object : StatusListener {
            override fun onError(code: String?, message: String?) {
                Log.i("==> RemoteDeviceManager", "openStimulatorSession error: $code $message")
                continuation.dispatchFailureFor(PairingState.CONNECTING, code, message)
            }

            override fun onStatus(status: StimulatorStatus?) {
                Log.i("==> RemoteDeviceManager", "Stimulator session opened: $status")
                // Details are requested before resuming, so the handler is called before the
                // caller continues.
                status?.apply {
                    sessionHandler.showDetail(record.value.toString())
                    continuation.resume(this)
                }
            }
        })
    }
