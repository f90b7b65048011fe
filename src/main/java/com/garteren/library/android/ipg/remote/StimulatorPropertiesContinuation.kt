/*
 * Reads the stimulator's properties through the device controller and suspends until the listener
 * answers, timing the read with a benchmark. Received properties are converted with toDeviceDto
 * into the StimulatorConfig result. A null answer goes to the skip path for the uploading stage
 * with code "ff03", and errors go to the failure path.
 */
package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import app.convert.toDeviceDto
import app.model.rfid.StimulatorConfig
import app.device.listener.ConfigListener
import e.e.b.a.telemetry.status.StimulatorProperties
import kotlin.coroutines.resume

/**
 * Get [StimulatorConfig] from stimulator
 */
internal suspend fun RemoteDeviceManager.getStimulatorProperties(): StimulatorConfig =
    suspendCancellableCoroutine { continuation ->
        val benchmark = Benchmark.start("getStimulatorProperties")
        deviceController.readStimulatorProperties(object : ConfigListener {
            private val name = "getStimulatorProperties"

            override fun onError(code: String?, message: String?) {
                Log.i("==> RemoteDeviceManager", "$name error: $code $message")
                benchmark.log()
                continuation.dispatchFailureFor(PairingState.UPLOADING, code, message)
            }

            override fun onConfig(properties: StimulatorProperties?) {
                Log.i("==> RemoteDeviceManager", "$name received: $properties")
                // Timing is logged before the null check, so a null answer is timed like a real
                // one; the error path calls log() with no argument.
                benchmark.log(1)
                if (properties != null) {
                    continuation.resume(properties.toDeviceDto())
                } else {
                    continuation.resumeWithSkipFor(PairingState.UPLOADING, "ff03")
                }
            }
        })
    }
