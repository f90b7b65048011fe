/*
 * Starts a stimulator scan and suspends until the controller returns its results, telling the
 * session handler the scan started before the request is sent. A null or empty list resumes
 * through the retry path for the connecting stage with code "ff00", and an error callback goes to
 * the failure path.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.ipg.bluetooth.getTypeName
import app.device.listener.EntriesListener
import app.rf.link.model.PackedRecord
import kotlin.coroutines.resume

/**
 * Scan for stimulator
 */
internal suspend fun RemoteDeviceManager.scanStimulator(): PackedRecord = suspendCancellableCoroutine { continuation ->
    sessionHandler.onStimulatorScanStarted()
    deviceController.scanStimulators(object : EntriesListener {
        override fun onEntries(entries: ArrayList<PackedRecord>?) {
            if (entries.isNullOrEmpty()) {
                continuation.resumeWithRetryFor(PairingState.CONNECTING, "ff00", "Stimulator not found")
            } else {
                // Only the first entry is used: its value string feeds the log and the session
                // handler, and the whole entry becomes the result.
                entries[0].value.toString().apply {
                    Log.i("==> RemoteDeviceManager", "Stimulator found: $this (${entries[0].getTypeName()})")
                    sessionHandler.onStimulatorFound(this)
                    continuation.resume(entries[0])
                }
            }
        }

        override fun onError(code: String?, message: String?) {
            Log.i("==> RemoteDeviceManager", "scanStimulator error: $code $message")
            continuation.dispatchFailureFor(PairingState.CONNECTING, code, message)
        }
    })
}
