package app.device.report

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.ipg.IpgServiceLocator
import app.ipg.callback.IpgCallback
import com.garteren.library.android.ipg.remote.PairingState
import com.garteren.library.android.ipg.remote.RemoteDeviceManager
import com.garteren.library.android.ipg.remote.RetryAction
import com.garteren.library.android.ipg.remote.RetryException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach

/**
 * Remote Control Telemetry -
 * Opens the remote control connection and prepares the stimulator for uploading.
 */

class BaseIpgUploadService : Service() {

    private val forIpgApp: IpgCallback by lazy { IpgServiceLocator.lifecycleCallback }
    val remoteDeviceManager: RemoteDeviceManager by lazy { IpgServiceLocator.remoteDeviceManager }

    private var resultChannel: ReceiveChannel<Pair<Boolean, Int>>? = null

    // Coroutine failures are swallowed.
    private val coroutineErrorHandler = CoroutineExceptionHandler { _, _ -> }

    override fun onBind(intent: Intent?): IBinder? = null

    private suspend fun prepareStimulator() {
        val rcInfo = remoteDeviceManager.getFirmwareInfo()
        val remoteId =rcInfo.telemetryId

        val isAccepted = remoteDeviceManager.isCommandAccepted(
            remoteId.value
        )

        // A rejected telemetry id ends the service before any settings are read or sent.
        if (!isAccepted) {
            reportException(RetryException(message = "RC comm session could not be opened"))
            return
        }

        val activeSettings = remoteDeviceManager.getActiveSettings()
        // The same active settings are processed first and then sent.
        remoteDeviceManager.processRequest(activeSettings)
        remoteDeviceManager.sendRequest(activeSettings)
    }

    private suspend fun setupConnection() {
        // When already connected, no connect call is made and no subscription is opened.
        if (remoteDeviceManager.isConnected()) return

        remoteDeviceManager.connectToRemote()

        resultChannel = remoteDeviceManager.connectionChannel.openSubscription()

        // This suspends until the channel closes. A successful result cancels the subscription and
        // ends the loop. Each failure reports CONNECTING with RETRY and stops the service.
        resultChannel?.consumeEach { result ->
            if (result.first) {
                resultChannel?.cancel()
            } else {
                forIpgApp.onRemoteFound(
                    PairingState.CONNECTING,
                    RetryAction.RETRY,
                    "ff01"
                )
                reportException(
                    RetryException(
                        portId = if (result.second == 0x13) "ff04" else "ff02",
                        message = "Connection attempt failed",
                    )
                )
            }
        }

    }

    /**
     * Every reported failure only stops the service, and the exception is not read.
     */
    private fun reportException(exception: RetryException) {
        stopSelf()
    }

}
