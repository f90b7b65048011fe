/*
 * Suspends until the device controller reports whether an RC Comm session of the given type was
 * opened, turning its flag or error callback into a Boolean result or a connecting-stage failure.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.device.listener.FlagListener
import kotlin.coroutines.resume

/**
 * Manually open RC Comm session
 */
internal suspend fun RemoteDeviceManager.openRcCommSession(sessionType: Int): Boolean = suspendCancellableCoroutine { continuation ->
    deviceController.openRcCommSession(sessionType, true, object : FlagListener {
        override fun onError(code: String?, message: String?) {
            Log.i("==> RemoteDeviceManager", "openRcCommSession error: $code $message")
            continuation.dispatchFailureFor(PairingState.CONNECTING, code, message)
        }
        override fun onFlag(opened: Boolean) {
            Log.i("==> RemoteDeviceManager", "RC Comm session opened: $opened")
            // A false flag still resumes normally, so callers must check the returned value.
            continuation.resume(opened)
        }
    })
}
