package com.garteren.library.android.ipg.remote

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import e.e.c.a.bluetooth.pairing.BondInfo
import e.e.c.a.bluetooth.pairing.StringAccumulator
import app.bluetooth.callback.SessionCallback

class RemoteDeviceManager {

    /**
     * Each call wires a fresh callback, so results from an earlier scan never reach this
     * continuation.
     */
    suspend fun startRemoteScan(): ScanSession = suspendCancellableCoroutine { continuation ->

        sessionHandler?.onFinished()

        // The accumulator holds the single item that is passed to startScan.
        val cps = StringAccumulator().apply { addItem("8001") }
        bluetoothClient.setScanCallback(object : SessionCallback {
            // Replaced on each onDisconnected, so every scan starts with an empty result list.
            private var session: ScanSession = ScanSession()

            override fun onConnected() {
                Log.i("==> RemoteDeviceManager", "SCAN: FINISHED")
                // Resumes only when nothing was collected; with results present, onCommandSent has
                // already resumed.
                if (session?.scanResults.isNullOrEmpty()) {
                    session?.scanState = ScanStatus.REMOTE_NOT_FOUND
                    sessionHandler?.onError(
                        PairingState.PAIRING,
                        RetryAction.RETRY,
                        "Remote not found")

                    if (continuation.isActive) {
                        continuation.resume(session)
                    }
                }
            }

            override fun onDisconnected() {
                Log.i("==> RemoteDeviceManager", "SCAN: STARTED")
                session = ScanSession()
            }

            // A null bondInfo is ignored. The first remote reported ends the scan and resumes with
            // that one result.
            override fun onCommandSent(bondInfo: BondInfo?) {
                bondInfo?.let {
                    val serialNumber = it.serialNumber
                    val device = it.device
                    Log.i("==> RemoteDeviceManager", "RC found. SN: $serialNumber MAC: ${device.address}")
                    session?.scanResults?.add(it)
                    session?.scanState = ScanStatus.REMOTE_FOUND
                    bluetoothClient.selectDevice(it)
                    bluetoothClient.stopScan()

                    // Bond state only affects logging here.
                    if (isBonded()) {
                        Log.d("==> RemoteDeviceManager", "This remote is already paired")
                    } else {
                        Log.d("==> RemoteDeviceManager", "This remote is not yet paired")
                    }
                    sessionHandler?.showDetail(it.serialNumber)
                    continuation.resume(session)
                }
            }
        })
        bluetoothClient.startScan(cps)
    }
}
