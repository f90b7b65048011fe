package app.ipg.callback

/**
 * Step number and progress values as Ints, plus a signal to advance.
 */
interface ActionCallback {
    fun showStep(step: Int)
    fun showProgress(progress: Int)
    fun onNext()
}
