package app.ipg.callback

import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RetryAction

/**
 * The host's single listener: the four callback groups plus remote-found, message and named events.
 */
interface IpgCallback : DeviceCallback, StepCallback, ActionCallback, MessageCallback {
    fun onRemoteFound(state: PairingState, action: RetryAction, serial: String)
    fun onMessage(msg: String?)
    fun trackEvent(name: String)
}
