/*
 * Wraps Bluetooth availability checks as Context extensions and logs each result under one tag;
 * isBluetoothEnabled combines the adapter-presence check, the BLE check done by BluetoothHelper
 * and the adapter's enabled flag.
 */
package app.ipg.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.util.Log
import app.bluetooth.util.BluetoothHelper

fun Context.isBleSupported(): Boolean {
    val result = BluetoothHelper.isBleSupported(this)
    Log.d("==> BluetoothExtensions", "Bluetooth Low Energy: ${if (result) "supported" else "not supported"}")
    return result
}

fun Context.isBluetoothEnabled(): Boolean {
    // The && chain stops at the first false, so isEnabled is read only after the adapter was found
    // present and BLE was reported supported.
    val result = isBluetoothAdapterPresent && isBleSupported() && BluetoothAdapter.getDefaultAdapter().isEnabled
    Log.d("==> BluetoothExtensions", "Bluetooth state: ${if (result) "ON" else "OFF"}")
    return result
}

/**
 * This getter has no backing field, so it asks for the default adapter and logs again on every
 * read.
 */
private val isBluetoothAdapterPresent: Boolean
    get() {
        val result = BluetoothAdapter.getDefaultAdapter() != null
        Log.d("==> BluetoothExtensions", "Bluetooth: ${if (result) "supported" else "not supported"}")
        return result
    }
