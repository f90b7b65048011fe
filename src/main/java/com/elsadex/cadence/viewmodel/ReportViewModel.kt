/*
 * loadReport picks the download by PdfType, writes the response body to a file on the IO
 * dispatcher and posts that file on reportFile. Loading and errors go through launchWithCallback
 * to the private LiveData, which the public read-only ones expose.
 */
package com.elsadex.cadence.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.cadence.service.CadenceServiceWrapper
import app.extensions.launchWithCallback
import com.elsadex.cadence.util.SingleLiveEvent
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads the patient's trial or health-data PDF report into the app's files, where the report
 * screen shows it and shares it from.
 */
class ReportViewModel(
    private val cadenceService: CadenceServiceWrapper,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : BaseViewModel2(mainDispatcher) {

    private val loadingData = MutableLiveData<Boolean>()
    private val errorEvent = SingleLiveEvent<Throwable>()
    private val reportData = MutableLiveData<File>()

    val loading: LiveData<Boolean> = loadingData
    val error: LiveData<Throwable> = errorEvent
    val reportFile: LiveData<File> = reportData

    /** Each download replaces the report file of its type: filesDir/reports/<type>.pdf. */
    fun loadReport(context: Context?, userId: String, type: PdfType) {
        // With no context nothing is launched, and neither loading nor an error is posted.
        val dir = File(context?.filesDir ?: return, "reports")
        launchWithCallback(loadingData, errorEvent) {
            val body = when (type) {
                PdfType.TRIAL_PDF -> cadenceService.downloadReport()
                PdfType.HEALTH_DATA_PDF -> cadenceService.downloadHealthAppsReport(userId)
            }
            reportData.value = withContext(Dispatchers.IO) {
                dir.mkdirs()
                // The name is the enum name in lower case, so TRIAL_PDF gives
                // reports/trial_pdf.pdf. Both the body and the file stream are closed by use, also
                // when the copy throws.
                File(dir, "${type.name.lowercase()}.pdf").also { file ->
                    body.use { file.outputStream().use { out -> it.byteStream().copyTo(out) } }
                }
            }
        }
    }
}
