/*
 * Forwards callbacks from the IPG pairing and upload flow to the injected EventTracker as screen
 * views and named events. Serial numbers, upload rates, error state or the cancelled screen go
 * with them as properties. Callbacks for pairing start, scan starts, found stimulators, remote
 * connection, detail and hint display have empty bodies and record nothing. The tracker is
 * resolved through Koin on first use, so a Koin context has to exist by the time the first tracked
 * callback arrives.
 */
package com.elsadex.cadence.util

import app.ipg.callback.IpgCallback
import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RetryAction
import org.koin.core.KoinComponent
import org.koin.core.inject

class IpgEventTracker: IpgCallback, KoinComponent {
    /**
     * Resolved lazily from Koin on first access, so a missing EventTracker definition only fails
     * when an event is first tracked.
     */
    private val tracker: EventTracker by inject()

    override fun onPairingStarted() {
        // Do nothing
    }

    override fun onRemoteScanStarted() {
        // Do nothing
    }

    override fun onScreenShown(name: String) {
        tracker.trackScreen(name)
    }

    override fun onRemotePaired(serialNumber: String) {
        // The rcId key holds the remote's serial, while stimId in onStimulatorLinked holds the
        // stimulator's, so the two devices stay apart in the events.
        tracker.trackEvent("IPG PairingCompleted", "rcId" to serialNumber)
    }

    override fun showDetail(serialNumber: String) {
        // Do nothing
    }

    override fun showHint(serialNumber: String) {
        // Do nothing
    }

    override fun onStimulatorLinked(serialNumber: String) {
        tracker.trackEvent("IPG ConnectCompleted", "stimId" to serialNumber)
    }

    /**
     * Postponed and completed uploads share the avgLogsPerMin key, so both outcomes can be
     * compared by the same rate value.
     */
    override fun onUploadPostponed(averageLogsPerMinute: Int) {
        tracker.trackEvent("IPG UploadPostponed", "avgLogsPerMin" to averageLogsPerMinute)
    }

    override fun onUploadCompleted(averageLogsPerMinute: Int) {
        tracker.trackEvent("IPG UploadCompleted", "avgLogsPerMin" to averageLogsPerMinute)
    }

    override fun onStimulatorFound(serialNumber: String) {
        // Do nothing
    }

    override fun onFlowCanceled(currentScreen: String?) {
        // currentScreen may be null and is passed through as the value.
        tracker.trackEvent("IPG Canceled", "currentScreen" to currentScreen)
    }

    override fun onConnectStarted() {
        tracker.trackEvent("IPG ConnectStarted")
    }

    override fun onUploadStarted() {
        tracker.trackEvent("IPG UploadStarted")
    }

    override fun onStimulatorScanStarted() {
        // Do nothing
    }

    override fun onRemoteConnected() {
        // Do nothing
    }

    /**
     * Passes the caller's event name through unchanged, with no IPG prefix and no properties.
     */
    override fun trackEvent(name: String) {
        tracker.trackEvent(name)
    }

    /**
     * The pairing step, retry action and error code all go on one event name, so every failure is
     * told apart only by these properties.
     */
    override fun onErrorOccurred(context: PairingState, status: RetryAction, errorCode: String) {
        tracker.trackEvent("IPG ErrorOccurred", "context" to context, "status" to status, "code" to errorCode)
    }
}
