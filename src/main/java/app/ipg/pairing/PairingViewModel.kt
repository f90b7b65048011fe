/*
 * Holds the pairing state for the flow screens as LiveData and talks to the remote device manager
 * from IpgServiceLocator. startPairingCheck reads the bond flag once into paired, which both
 * isPaired and pairedState expose. submitPasscode sends the PIN, starts pairing, and suspends in
 * viewModelScope on the manager's result channel, then counts wrong PINs and posts the status.
 */
package app.ipg.pairing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ipg.IpgServiceLocator
import com.garteren.library.android.ipg.remote.ScanStatus
import kotlinx.coroutines.launch

/**
 * The remote's pairing for the flow screens: whether it is bonded, and the result of each
 * passcode entered.
 */
class PairingViewModel : ViewModel() {

    /**
     * Resolved on first use, not when the view model is built.
     */
    private val remoteDeviceManager by lazy { IpgServiceLocator.remoteDeviceManager }

    private val paired = MutableLiveData<Boolean>()

    private val failedAttempts = MutableLiveData(0)

    /**
     * Replaced by reset, so an observer added after it never receives an earlier result.
     */
    private var scanStatus = MutableLiveData<ScanStatus>()

    val isPaired: LiveData<Boolean> get() = paired

    fun pairedState(): LiveData<Boolean> = paired

    fun startPairingCheck() {
        // A one-time read; a later change in bonding is not reflected until this is called again.
        paired.value = remoteDeviceManager.isBonded
    }

    fun startPairing() = startPairingCheck()

    fun reset() {
        scanStatus = MutableLiveData()
    }

    fun getFailedAttempts(): LiveData<Int> = failedAttempts

    fun getScanStatus(): LiveData<ScanStatus> = scanStatus

    /**
     * Bonds with the remote found by the last scan, using the passcode as its PIN.
     */
    fun submitPasscode(key: String) {
        // Captures the current instance. A result that arrives after reset goes to the replaced
        // LiveData and is never seen through getScanStatus.
        val result = scanStatus
        viewModelScope.launch {
            remoteDeviceManager.submitPin(key)
            remoteDeviceManager.pairRemote()
            val status = remoteDeviceManager.pairResultChannel.receive()
            if (status == ScanStatus.INCORRECT_PIN) {
                // Only INCORRECT_PIN results are counted, and nothing in this class lowers the
                // count. It is updated before the status is posted, so an observer of the status
                // already sees the new count.
                failedAttempts.value = (failedAttempts.value ?: 0) + 1
            }
            result.value = status
        }
    }

    fun onErrorShown() {
        remoteDeviceManager.clearLastError()
    }
}
