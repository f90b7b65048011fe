/*
 * Holds a nullable scan state and an initially empty, mutable list of results.
 */
package com.garteren.library.android.ipg.remote

import e.e.c.a.bluetooth.pairing.BondInfo

open class ScanSession {
    var scanState: ScanStatus? = null
    val scanResults: MutableList<BondInfo> = mutableListOf()
}
