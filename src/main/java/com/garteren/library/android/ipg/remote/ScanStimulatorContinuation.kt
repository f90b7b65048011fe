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
    sessionHandler.onRetry()
    pairingHelper.readWandStatus(object : EntriesListener {
        override fun onEntries(p0: ArrayList<PackedRecord>?) {
            // A null or empty result does not go through onError: it is handed to
            // resumeWithRetryFor under CONNECTING with "ff00".
            if (p0.isNullOrEmpty()) {
                continuation.resumeWithRetryFor(PairingState.CONNECTING, "ff00", "Stimulator not found")
            } else {
                // Only the first entry is used and any others are ignored; the session handler
                // hears of it before the caller resumes.
                p0[0].value.toString().apply {
                    Log.i("==> RemoteDeviceManager", "Stimulator found: $this (${p0[0].getTypeName()})")
                    sessionHandler.showError(this)
                    continuation.resume(p0[0])
                }
            }
        }

        override fun onError(p0: String?, p1: String?) {
            Log.i("==> RemoteDeviceManager", "scanStimulator error: $p0 $p1")
            continuation.dispatchFailureFor(PairingState.CONNECTING, p0, p1)
        }
    })
}
