package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.device.listener.FlagListener
import kotlin.coroutines.resume

/**
 * Manually open RC Comm session
 */
internal suspend fun RemoteDeviceManager.openRcCommSession(sessionType: Int): Boolean = suspendCancellableCoroutine { continuation ->
    pairingHelper.connectWand(sessionType, true, object : FlagListener {
        override fun onError(p0: String?, p1: String?) {
            Log.i("==> RemoteDeviceManager", "openRcCommSession error: $p0 $p1")
            continuation.dispatchFailureFor(PairingState.CONNECTING, p0, p1)
        }
        override fun onFlag(p0: Boolean) {
            Log.i("==> RemoteDeviceManager", "RC Comm session opened: $p0")
            // The flag is passed through unchanged, so false reaches the caller as a normal result
            // rather than through onError.
            continuation.resume(p0)
        }
    })
}
