package app.ipg.callback

/**
 * Upload events: started, and completed or postponed with the average logs read per minute.
 */
interface ActionCallback {
    fun onUploadCompleted(averageLogsPerMinute: Int)
    fun onUploadPostponed(averageLogsPerMinute: Int)
    fun onUploadStarted()
}
