package app.ipg.callback

import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RetryAction

/**
 * The host's single listener: the four callback groups plus error, cancel and named events.
 */
interface IpgCallback : DeviceCallback, StepCallback, ActionCallback, MessageCallback {
    fun onErrorOccurred(state: PairingState, action: RetryAction, code: String)
    fun onFlowCanceled(currentScreen: String?)
    fun trackEvent(name: String)
}
