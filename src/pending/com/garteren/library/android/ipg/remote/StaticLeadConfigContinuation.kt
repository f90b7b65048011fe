package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import com.garteren.library.android.ipg.remote.ReceiveStatusCallback
import sdk.stim.link.api.telemetry.status.StaticLeadConfig
import kotlin.coroutines.resume

/**
 * Get static lead config from stimulator
 */
private suspend fun RemoteDeviceManager.getStaticLeadConfig(): StaticLeadConfig =
    suspendCancellableCoroutine { continuation ->
        val benchmark = Benchmark.start("getStaticLeadConfig")
        // The callback is built first and then passed to requestStaticLeadConfig, so the request
        // gets the same object that resumes this continuation.
        object : ReceiveStatusCallback {
            private val name = "getStaticLeadConfig"

            override fun onError(p0: String?, p1: String?) {
                Log.i("==> RemoteDeviceManager", "$name error: $p0 $p1")
                benchmark.abort()
                dispatchFailureFor(continuation, PairingState.UPLOADING, p0, p1)
            }

            override fun onStatus(p0: StaticLeadConfig?) {
                Log.i("==> RemoteDeviceManager", "$name received: $p0")
                // Timing finishes before the null check, so a null config still counts as
                // finished; only a non-null config resumes.
                benchmark.finish(1)
                p0?.apply {
                    continuation.resume(this)
                }
            }
        }.apply {
            pairingHelper.requestStaticLeadConfig(this)
        }
    }
