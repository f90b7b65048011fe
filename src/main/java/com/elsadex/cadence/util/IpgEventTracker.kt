package com.elsadex.cadence.util

import app.ipg.callback.IpgCallback
import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RetryAction
import org.koin.core.KoinComponent
import org.koin.core.inject

class IpgEventTracker: IpgCallback, KoinComponent {
    /**
     * The tracker is resolved from Koin only when the first tracked callback fires.
     */
    private val tracker: EventTracker by inject()

    /**
     * Callbacks that only hold "Do nothing" send no event at all.
     */
    override fun onStarted() {
        // Do nothing
    }

    override fun onFinished() {
        // Do nothing
    }

    override fun showMessage(name: String) {
        tracker.trackScreen(name)
    }

    override fun showTitle(serialNumber: String) {
        // The serial number goes under the "rcId" key for this event.
        tracker.trackEvent("IPG PairingCompleted", "rcId" to serialNumber)
    }

    override fun showDetail(serialNumber: String) {
        // Do nothing
    }

    override fun showHint(serialNumber: String) {
        // Do nothing
    }

    override fun showLabel(serialNumber: String) {
        // The serial number goes under the "stimId" key for this event.
        tracker.trackEvent("IPG ConnectCompleted", "stimId" to serialNumber)
    }

    override fun showProgress(percent: Int) {
        // The percent value is sent under the "avgLogsPerMin" key.
        tracker.trackEvent("IPG UploadPostponed", "avgLogsPerMin" to percent)
    }

    override fun showStep(step: Int) {
        tracker.trackEvent("IPG UploadCompleted", "avgLogsPerMin" to step)
    }

    override fun showError(serialNumber: String) {
        // Do nothing
    }

    override fun onMessage(messageType: String?) {
        // messageType may be null and is passed through as the value.
        tracker.trackEvent("IPG Canceled", "currentScreen" to messageType)
    }

    override fun onCancel() {
        tracker.trackEvent("IPG ConnectStarted")
    }

    override fun onNext() {
        tracker.trackEvent("IPG UploadStarted")
    }

    override fun onRetry() {
        // Do nothing
    }

    override fun onDone() {
        // Do nothing
    }

    override fun trackEvent(name: String) {
        tracker.trackEvent(name)
    }

    override fun onRemoteFound(context: PairingState, status: RetryAction, errorCode: String) {
        // The PairingState and RetryAction objects are passed as the values themselves.
        tracker.trackEvent("IPG ErrorOccurred", "context" to context, "status" to status, "code" to errorCode)
    }
}
