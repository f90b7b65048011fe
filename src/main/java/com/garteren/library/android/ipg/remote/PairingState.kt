/*
 * Lists three pairing phases, with no data or behaviour attached.
 */
package com.garteren.library.android.ipg.remote

enum class PairingState {
    PAIRING, CONNECTING, UPLOADING
}
