package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.device.listener.DevicePageListener
import app.rf.link.lead.config.model.DeviceDataPage as StaticLeadConfig
import kotlin.coroutines.resume

/**
 * Get static lead config from stimulator
 */
internal suspend fun RemoteDeviceManager.getStaticLeadConfig(): StaticLeadConfig =
    suspendCancellableCoroutine { continuation ->
        val benchmark = Benchmark.start("getStaticLeadConfig")
        // The callback is built first and then passed to readStaticLeadConfig, so the request
        // gets the same object that resumes this continuation.
        object : DevicePageListener {
            private val name = "getStaticLeadConfig"

            override fun onError(code: String?, message: String?) {
                Log.i("==> RemoteDeviceManager", "$name error: $code $message")
                benchmark.log()
                continuation.dispatchFailureFor(PairingState.UPLOADING, code, message)
            }

            override fun onDevicePage(config: StaticLeadConfig?) {
                Log.i("==> RemoteDeviceManager", "$name received: $config")
                // Timing finishes before the null check, so a null config still counts as
                // finished; a null config is skipped with "ff03", as the other reads do.
                benchmark.log(1)
                config?.apply {
                    continuation.resume(this)
                } ?: continuation.resumeWithSkipFor(PairingState.UPLOADING, "ff03")
            }
        }.apply {
            deviceController.readStaticLeadConfig(this)
        }
    }
