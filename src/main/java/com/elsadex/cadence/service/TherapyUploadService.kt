/*
 * Uploads therapy data as JSON and reports each stage to the rest of the app through broadcasts,
 * one notification with id 137 and an upload-active flag in SharedPrefs. onUploadStarted moves the
 * service to the foreground. onUploadProgress replaces that notification and updates the flag.
 * onUploadError and onProgressUpdated leave the foreground, clear the flag, and either post a
 * final notification or cancel it. uploadData sends one payload to an endpoint chosen by its
 * numeric type. Every notification opens IpgActivity through createPendingIntent, which attaches
 * the progress pair or an error text as extras.
 */
package com.elsadex.cadence.service

import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import app.extensions.newNotification
import app.cadence.service.CadenceServiceWrapper
import app.device.report.BaseIpgUploadService
import app.ui.util.getColorCompat
import app.ui.util.notificationManager
import com.elsadex.cadence.R
import com.elsadex.cadence.util.SharedPrefs
import com.garteren.library.android.ipg.activity.IpgActivity
import com.garteren.library.android.ipg.remote.NapiException
import com.garteren.library.android.ipg.remote.NetworkException
import java.net.HttpURLConnection
import okhttp3.MediaType
import okhttp3.RequestBody
import org.koin.android.ext.android.inject

open class TherapyUploadService : BaseIpgUploadService() {

    private val cadenceService: CadenceServiceWrapper by inject()
    private val sharedPrefs: SharedPrefs by inject()

    /**
     * Produces the text sent as the "key.ipg.error.extra" extra. A NapiException gives its own
     * error code when that code is non-empty, a NetworkException gives a fixed key, and anything
     * else gives "Unknown".
     */
    private fun errorToText(error: Throwable) =
        when {
            error is NapiException && !error.errorCode.isNullOrEmpty() -> error.errorCode
            error is NetworkException -> "error.no_internet"
            else -> "Unknown"
        }

    // progress is (current, max)
    open fun createPendingIntent(progress: Pair<Int, Int>? = null, error: Throwable? = null): PendingIntent {
        val ipgIntent = Intent(this, IpgActivity::class.java)
        progress?.let {
            // Kotlin's Pair is Serializable, so it is stored as a serializable extra under the
            // same key the progress broadcasts use.
            ipgIntent.putExtra("key.extra.ipg.upload.progress", it)
            Log.d("==> UploadService", "IPG intent with progress: $it")
        }
        error?.let {
            ipgIntent.putExtra("key.ipg.error.extra", errorToText(it))
            Log.d("==> UploadService", "IPG intent with error: ${errorToText(it)}")
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras, so the most recent notification decides what IpgActivity receives.
        return PendingIntent.getActivity(this, 0, ipgIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    override fun onPrepareStarted() = with(notificationManager) {
        // Removes any completed or error notification left by a previous run before a new
        // connection starts.
        cancel(137)
        sendBroadcast(Intent("action.ipg.connect.started"))
    }

    override fun onPrepareFinished(): Unit = sendBroadcast(Intent("action.ipg.upload.prep.started"))

    override fun onUploadStarted() {
        sendBroadcast(Intent("action.ipg.upload.started"))
        // Uses the same id 137 as the later notify calls, so each progress update replaces this
        // notification in place.
        startForeground(
            137,
            newNotification {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(getString(R.string.lbl_therapy_data_upload))
                setContentText(getString(R.string.lbl_therapy_data_upload_estimating))
                setProgress(100, 0, true)
                setOnlyAlertOnce(true)
                setOngoing(true)
                setShowWhen(true)
                setAutoCancel(false)
                // The pair (-1, 100) marks that no measured progress exists yet. A first value of
                // -1 is also what onProgressUpdated treats as not completed.
                setContentIntent(createPendingIntent(-1 to 100))
                color = getColorCompat(R.color.color_primary)
            }
        )
    }

    override fun onUploadProgress(progress: Pair<Int, Int>, chunkSpeed: Long) {
        sendBroadcast(
            Intent("action.ipg.upload.progress").apply {
                putExtra("key.extra.ipg.upload.progress", progress)
                // The speed extra is added only when positive, so receivers must handle it being
                // absent.
                if (chunkSpeed > 0) {
                    putExtra("key.extra.ipg.upload.speed", chunkSpeed)
                }
            }
        )
        notificationManager.notify(
            137,
            newNotification {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(getString(R.string.lbl_therapy_data_upload))
                setContentText(getString(R.string.lbl_therapy_data_uploading))
                // setProgress takes (max, current). For example, progress (40, 200) shows a bar at
                // 20%.
                setProgress(progress.second, progress.first, false)
                setOnlyAlertOnce(true)
                setOngoing(true)
                setShowWhen(true)
                setAutoCancel(false)
                setContentIntent(createPendingIntent(progress))
                color = getColorCompat(R.color.color_primary)
            }
        )
        // The flag turns true only once at least one unit has been sent, so progress (0, n) leaves
        // it false.
        sharedPrefs.setUploadActive(progress.first > 0)
    }

    override suspend fun uploadData(data: String, type: Int): Int {
        // An empty string or an empty JSON array counts as uploaded and makes no network call.
        if (data.isEmpty() || data == "[]") {
            return HttpURLConnection.HTTP_OK
        }
        val body = RequestBody.create(MediaType.parse("application/json"), data)

        // Each data type is sent to its own endpoint
        val response = when (type) {
            // Types 1 to 6 each map to one call. Any other type reaches error() and throws
            // IllegalStateException instead of returning a code.
            1 -> cadenceService.submitEtsPrograms(body)
            2 -> cadenceService.submitEtsProgramSchedules(body)
            3 -> cadenceService.submitEtsLogs(body)
            5 -> cadenceService.submitEtsDynamicLeads(body)
            6 -> cadenceService.submitEtsStaticLeads(body)
            4 -> cadenceService.submitEtsProperties(body)
            else -> error("Not supported data type should not be here")
        }
        // Any successful response is reported as 200, so a 201 or 204 is also returned as 200. On
        // failure, the server's own status code is passed back.
        return if (!response.isSuccessful) response.code() else HttpURLConnection.HTTP_OK
    }

    override fun onUploadError(error: Throwable) {
        sendBroadcast(Intent("action.ipg.upload.error").apply { putExtra("key.ipg.error.extra", errorToText(error)) })
        sharedPrefs.setUploadActive(false)
        // Removing the foreground notification first lets the error notification replace it under
        // the same id and be dismissed by the user.
        stopForeground(true)
        notificationManager.notify(
            137,
            newNotification {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(getString(R.string.lbl_therapy_data_upload))
                setContentText(getString(R.string.msg_therapy_data_upload_error))
                setStyle(NotificationCompat.BigTextStyle())
                setOnlyAlertOnce(true)
                setAutoCancel(true)
                setShowWhen(true)
                setContentIntent(createPendingIntent(null, error))
                color = getColorCompat(R.color.color_primary)
            }
        )
    }

    override fun onProgressUpdated(progress: Pair<Int, Int>) {
        sendBroadcast(Intent("action.ipg.upload.finished").apply { putExtra("key.extra.ipg.upload.progress", progress) })
        sharedPrefs.setUploadActive(false)
        stopForeground(true)
        // Shows "completed" only when first is not -1 and has reached second. For example, (200,
        // 200) posts the completed notification, while (150, 200) or (-1, 100) cancels the
        // notification instead.
        if (progress.first != -1 && progress.first >= progress.second) {
            notificationManager.notify(
                137,
                newNotification {
                    setSmallIcon(R.drawable.ic_notification)
                    setContentTitle(getString(R.string.lbl_therapy_data_upload))
                    setContentText(getString(R.string.lbl_therapy_data_upload_completed))
                    setOnlyAlertOnce(true)
                    setAutoCancel(true)
                    setShowWhen(true)
                    setContentIntent(createPendingIntent(progress))
                    color = getColorCompat(R.color.color_primary)
                }
            )
        } else {
            notificationManager.cancel(137)
        }
    }
}
