/*
 * Asks the device controller for the number of unread logs of one type and suspends until the
 * count or an error arrives.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.ipg.bluetooth.getLogStringRes
import app.device.listener.IntListener
import kotlin.coroutines.resume

/**
 * Get unread logs count from stimulator by type, paired with the requested type
 */
internal suspend fun RemoteDeviceManager.getUnreadLogsCountAsync(logType: Int): Pair<Int, Int> =
    suspendCancellableCoroutine { continuation ->
        val name = "getUnreadLogsCountAsync(${logType.getLogStringRes()})"
        deviceController.readUnreadLogsCount(logType, object : IntListener {
            override fun onError(code: String?, message: String?) {
                Log.i("==> RemoteDeviceManager", "$name error: $code $message")
                // Errors are reported under the uploading stage, not the connecting one.
                continuation.dispatchFailureFor(PairingState.UPLOADING, code, message)
            }

            override fun onValue(count: Int) {
                Log.i("==> RemoteDeviceManager", "$name received: $count")
                // The requested type is paired with the count so results for different types can
                // be told apart; for example, type 3 with 7 unread logs resumes as (3, 7).
                continuation.resume(logType to count)
            }
        })
    }
