package app.ipg.callback

/**
 * Receives the name of each flow screen shown.
 */
interface MessageCallback {
    fun onScreenShown(name: String)
}
