package app.ipg.callback

/**
 * Per-step label, hint and error text, and retry, done and cancel signals.
 */
interface StepCallback {
    fun showLabel(msg: String)
    fun showHint(msg: String)
    fun showError(msg: String)
    fun onRetry()
    fun onDone()
    fun onCancel()
}
