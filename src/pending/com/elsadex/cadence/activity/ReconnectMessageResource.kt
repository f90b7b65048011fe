/*
 * When invoked, returns the string resource id for the reconnect confirmation message.
 */
package com.elsadex.cadence.activity

import com.elsadex.cadence.R

internal object ReconnectMessageResource : () -> Int {

    override fun invoke() = R.string.fitbit_reconnect_confirmation_message
}
