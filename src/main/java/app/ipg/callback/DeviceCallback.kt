package app.ipg.callback

/**
 * Remote events: scan started, pairing started and remote paired; showDetail gets the serial
 * number of a remote found or of a stimulator whose session opened.
 */
interface DeviceCallback {
    fun onPairingStarted()
    fun onRemotePaired(serialNumber: String)
    fun showDetail(serialNumber: String)
    fun onRemoteScanStarted()
}
