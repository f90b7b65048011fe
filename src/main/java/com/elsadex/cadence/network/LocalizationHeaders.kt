/*
 * Detects the Localization marker by searching the rendered header text for "Localization: true",
 * so name, value and spacing must match exactly.
 */
package com.elsadex.cadence.network

import okhttp3.Request

fun Request.isLocalizationRequested(): Boolean =
        this.hasLocalizationHeader()

private fun Request.hasLocalizationHeader(): Boolean {
    val headers = this.headers().toString()
    return headers.contains("Localization: true")
}
