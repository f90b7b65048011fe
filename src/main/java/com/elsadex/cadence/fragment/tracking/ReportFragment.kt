/*
 * Shows one PDF report, chosen by the PdfType stored in the fragment arguments, and lets the user
 * share it while logging analytics events. onActivityCreated and the retry button ask
 * ReportViewModel to load the report for the patient's userId, and onViewCreated wires views to
 * the viewModel's loading, error and reportFile LiveData. When a file arrives, ReportFileObserver
 * renders it in the PDFView and enables the share button. Sharing sends the file through a
 * FileProvider URI and a chooser; on API 22+ the chooser calls ShareReportReceiver, which logs the
 * share event with the chosen app's package as channel.
 */
package com.elsadex.cadence.fragment.tracking

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.elsadex.cadence.R.id as ViewIds
import app.base.BaseErrorFragment
import app.extensions.inflate
import com.elsadex.cadence.R
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.viewmodel.PdfType
import com.elsadex.cadence.viewmodel.ReportViewModel
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.File

class ReportFragment : BaseErrorFragment() {

    private val viewModel: ReportViewModel by viewModel()

    companion object {

        // Arguments key under which newInstance stores the serialized PdfType and getReportType
        // reads it back.
        private const val EXTRA_REPORT_TYPE = "key_report_type"
        private val tag = ReportFragment::class.java.simpleName

        fun newInstance(type: PdfType): ReportFragment {
            return ReportFragment().apply {
                // Reuses any existing arguments bundle and creates one only when none is set, so
                // the type is added rather than replacing other arguments.
                arguments = arguments ?: Bundle()
                arguments?.putSerializable(EXTRA_REPORT_TYPE, type)
            }
        }

        /**
         * Wraps a call to EventTracker.logEvent to simplify the function call
         */
        private fun trackEvent(eventTracker: EventTracker, eventName: String, app: String? = null) {

            // Stays empty when no app is given, so the event is then logged with its name only.
            val params = mutableListOf<Pair<String, String>>()

            app?.let {
                params.add(Pair("channel", app))
            }

            // The spread operator passes the pairs as separate vararg parameters.
            eventTracker.logEvent(
                eventName,
                *params.toTypedArray()
            )
        }
    }

    /**
     * Logs the report-viewed analytics event matching the current report type
     */
    private inner class ReportViewedListener : OnLoadCompleteListener {

        /**
         * pageCount is not used; any type other than TRIAL_PDF is logged as the health report
         * event.
         */
        override fun loadComplete(pageCount: Int) {
            eventTracker.logEvent(
                when (getReportType()) {
                    PdfType.TRIAL_PDF -> "mySCSReportViewed"
                    else -> "mySCSHealthReportViewed"
                }
            )
        }
    }

    /**
     * Logs the report-shared analytics event, with the chosen app as channel,
     * when the user picks a way to share the PDF report
     */
    class ShareReportReceiver : BroadcastReceiver(), KoinComponent {

        /**
         * Injected through Koin because the system creates this receiver, so it cannot take
         * constructor arguments.
         */
        private val eventTracker by inject<EventTracker>()

        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent != null) {
                // A missing extra makes a !! throw, and a wrong type makes the cast throw; either
                // way the catch logs it and no share event is sent.
                try {
                    // The chooser adds the chosen component to the intent when it fires the
                    // IntentSender given in shareReport.
                    val app = intent
                        .extras!![Intent.EXTRA_CHOSEN_COMPONENT] as ComponentName
                    // The key has to match the one put on the broadcast intent in shareReport.
                    val eventName = intent
                        .extras!!["extra_tracking_event_name"] as String

                    trackEvent(
                        eventTracker,
                        eventName,
                        app.packageName
                    )
                    Log.d(tag, "User chose to share with: ${app.packageName}")
                } catch (t: Throwable) {
                    Log.d(tag, "Failed to extract component info")
                }
            }
        }
    }

    /**
     * Shares the report PDF
     * [report] A representation of the PDF file in the local storage
     */
    private fun shareReport(report: File) {

        val context = requireContext()

        val share = Intent(Intent.ACTION_SEND)

        // Get a URI to the local report file
        val uri = FileProvider.getUriForFile(
            context,
            getString(R.string.report_file_provider),
            report
        )

        // FileProvider reports the MIME type from the file's extension, so the receiving apps can
        // filter on it.
        val resolver = context.contentResolver
        share.type = resolver.getType(uri)

        share.putExtra(Intent.EXTRA_STREAM, uri)

        val trackingEventName = when (getReportType()) {
            PdfType.TRIAL_PDF -> "mySCSReportShared"
            else -> "mySCSHealthReportShared"
        }

        // The createChooser overload taking an IntentSender exists only from API 22, so older
        // devices cannot learn the chosen app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Provide a way for us to receive details about the user's share selection
            // Mutable, as Android 12+ requires it to be said, so that the chooser can fill in the
            // chosen app.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            val intent = Intent(context, ShareReportReceiver::class.java)
            intent.putExtra("extra_tracking_event_name", trackingEventName)

            // With request code 0 and FLAG_UPDATE_CURRENT, every share reuses one PendingIntent
            // and overwrites its extras with the latest event name.
            val pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                flags
            )

            startActivity(
                Intent.createChooser(
                    share,
                    getString(R.string.lbl_share_via),
                    pi.intentSender
                )
            )
        } else {

            // We can't track which app the user chose to share with
            trackEvent(eventTracker, trackingEventName)

            // On this path the event is logged before the chooser opens, so it counts even if the
            // user cancels.
            startActivity(
                Intent.createChooser(
                    share,
                    getString(R.string.lbl_share_via)
                )
            )
        }
    }

    /**
     * Gets which report was requested (full or health data report)
     */
    private fun getReportType(): PdfType {
        // A missing argument or one of another type falls back to TRIAL_PDF.
        return arguments
            ?.getSerializable(EXTRA_REPORT_TYPE) as? PdfType ?: PdfType.TRIAL_PDF
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no patient info or no userId nothing is requested, and the screen stays as
        // inflated.
        sharedPrefs.getPatientInfo()?.userId?.let {
            viewModel.loadReport(
                context,
                it,
                getReportType()
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when container is null, leaving the fragment without a view.
        return container?.inflate(
            R.layout.fragment_report,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.tvTitle)
            .setText(
                when (getReportType()) {
                    PdfType.TRIAL_PDF -> R.string.lbl_myscs_report
                    else -> R.string.lbl_health_data_report
                }
            )

        requireView().findViewById<ImageView>(ViewIds.imgBack)
            .setOnClickListener {
                // Back closes the whole host activity, not just this fragment.
                activity?.finish()
            }

        requireView().findViewById<TextView>(ViewIds.tvRetry)
            .setOnClickListener {
                // The error panel is hidden before the new request; the error observer shows it
                // again if loading fails once more.
                requireView().findViewById<ConstraintLayout>(ViewIds.clError)
                    .visibility = View.GONE

                sharedPrefs.getPatientInfo()?.userId?.let {
                    viewModel.loadReport(
                        context,
                        it,
                        getReportType()
                    )
                }
            }

        viewModel.loading
            .observe(viewLifecycleOwner, Observer<Boolean> {
                // Null values are ignored, so the loading panel keeps its last visibility.
                if (it != null) {
                    requireView().findViewById<ConstraintLayout>(ViewIds.clLoading)
                        .visibility = if (it) View.VISIBLE else View.GONE
                }
            })

        viewModel.error
            .observe(viewLifecycleOwner, Observer<Throwable> {
                // Only a non-null error changes the views; the PDF and share button come back only
                // when reportFile emits a file.
                if (it != null) {
                    requireView().findViewById<PDFView>(ViewIds.pdfView)
                        .visibility = View.GONE

                    requireView().findViewById<ImageView>(ViewIds.imgShare)
                        .visibility = View.GONE

                    requireView().findViewById<ConstraintLayout>(ViewIds.clError)
                        .visibility = View.VISIBLE
                }
            })

        viewModel.reportFile
            .observe(viewLifecycleOwner, ReportFileObserver())
    }

    /**
     * Observes the local PDF representation
     */
    private inner class ReportFileObserver : Observer<File> {
        override fun onChanged(it: File?) {
            // A null file is ignored and leaves the current views unchanged.
            it?.let { report ->

                requireView().findViewById<PDFView>(ViewIds.pdfView)
                    .visibility = View.VISIBLE

                // Each emitted file is loaded again; the listeners are set on the configurator
                // before load() so that they apply to this load.
                requireView().findViewById<PDFView>(ViewIds.pdfView)
                    .fromFile(report)
                    .apply {
                        onPageError(PdfErrorLogger)
                        onLoad(ReportViewedListener())
                        load()
                    }

                requireView().findViewById<ImageView>(ViewIds.imgShare)
                    .visibility = View.VISIBLE

                // The listener captures this report, replacing any earlier one, so sharing always
                // uses the latest file.
                requireView().findViewById<ImageView>(ViewIds.imgShare)
                    .setOnClickListener {
                        shareReport(report)
                    }
            }
        }
    }

    /**
     * Logs errors while rendering PDF pages
     */
    private object PdfErrorLogger: OnPageErrorListener {
        /**
         * Page errors are only logged at debug level; the views are left as they are.
         */
        override fun onPageError(page: Int, t: Throwable) {
            Log.d(tag, "Error displaying PDF page: $page, $t")
        }
    }
}
