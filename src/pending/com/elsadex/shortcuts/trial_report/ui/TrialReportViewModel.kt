/*
 * Exposes trial report state as a read-only StateFlow and writes report PDF bytes into the app's
 * private files directory, returning the written file.
 */
package com.elsadex.shortcuts.trial_report.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import k7.ReportApi
import k7.TrackStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import l7.TrialReportState
import java.io.File
import java.io.FileOutputStream

internal class TrialReportViewModel(
    val reportApi: ReportApi,
    val trackStorage: TrackStorage,
) : ViewModel() {
    private val mutableState = MutableStateFlow(TrialReportState())
    internal val state: StateFlow<TrialReportState> = mutableState.asStateFlow()

    fun saveReportPdf(context: Context, bytes: ByteArray): File {
        val dir = File(context.filesDir, "reports")
        if (!dir.exists()) dir.mkdirs()
        // The name is fixed, so each call overwrites the previous report.pdf, and write failures
        // reach the caller as IOException.
        val file = File(dir, "report.pdf")
        FileOutputStream(file).use { it.write(bytes) }
        return file
    }
}
