package app.ipg.callback

/**
 * Session events: start and finish, plus title and detail text.
 */
interface DeviceCallback {
    fun onStarted()
    fun showTitle(msg: String)
    fun showDetail(msg: String)
    fun onFinished()
}
