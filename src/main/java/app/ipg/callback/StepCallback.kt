package app.ipg.callback

/**
 * Connection events: connecting to the remote and the remote connected, the stimulator scan
 * started, and a stimulator found and linked, each with its serial number.
 */
interface StepCallback {
    fun onStimulatorLinked(serialNumber: String)
    fun showHint(msg: String)
    fun onStimulatorFound(serialNumber: String)
    fun onStimulatorScanStarted()
    fun onRemoteConnected()
    fun onConnectStarted()
}
