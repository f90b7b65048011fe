package app.ipg.callback

/**
 * Receives free-text messages that are separate from the title, detail and step texts.
 */
interface MessageCallback {
    fun showMessage(msg: String)
}
