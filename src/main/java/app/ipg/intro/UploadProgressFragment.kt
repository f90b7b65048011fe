/*
 * Drives the upload screen from broadcasts. onViewCreated either draws the progress held in the
 * arguments or starts the upload service with the hosting activity's intent extras. From then on,
 * the receiver updates the bar, ends the connection flow, or opens IpgActivity with the error
 * extra. Progress always travels as a serializable Pair of done and total, under one key, in both
 * the arguments and the broadcasts. The receiver is registered only between onStart and onStop, so
 * broadcasts sent while the fragment is stopped are not seen.
 */
package app.ipg.intro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.ipg.IpgLauncher
import app.ipg.R
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import app.ui.util.withArguments
import com.garteren.library.android.ipg.activity.IpgActivity

/**
 * Upload progress. Built without progress it starts the upload service with the extras the flow
 * was opened with; built with progress (an upload already running) it only shows it. A finished
 * upload ends the flow with its progress, and an upload error goes to the activity as its error
 * code, as the service's error notification does.
 */
internal class UploadProgressFragment : BaseFlowFragment() {

    /**
     * On finished, quit gets true and a map whose progress entry is null when the broadcast
     * carried none. On error, only the error extra is copied into the new IpgActivity intent.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Read for every action, although only the progress and finished branches use it; an
            // intent without the extra yields null.
            val progress = intent?.getSerializableExtra(KEY_PROGRESS) as Pair<Int, Int>?
            when (intent?.action) {
                "action.ipg.upload.progress" -> progress?.let { showProgress(it) }
                "action.ipg.upload.finished" -> connectionFlow?.quit(true, mapOf(KEY_PROGRESS to progress))
                "action.ipg.upload.error" -> startActivity(Intent(requireContext(), IpgActivity::class.java)
                    .putExtra("key.ipg.error.extra", intent.getStringExtra("key.ipg.error.extra")))
            }
        }
    }

    companion object {
        private const val KEY_PROGRESS = "key.extra.ipg.upload.progress"

        /**
         * A null progress is stored too, so onViewCreated reads null and takes the branch that
         * starts the service.
         */
        fun newInstance(progress: Pair<Int, Int>?) = UploadProgressFragment().withArguments {
            putSerializable(KEY_PROGRESS, progress)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = container?.inflate(R.layout.fragment_ipg_upload_progress)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unchecked cast. It holds because newInstance and the service's broadcasts both put a
        // Pair under KEY_PROGRESS.
        val progress = arguments?.getSerializable(KEY_PROGRESS) as Pair<Int, Int>?
        if (progress != null) {
            showProgress(progress)
        } else {
            requireActivity().startService(Intent(requireContext(), IpgLauncher.uploadServiceClass).putExtras(requireActivity().intent))
        }
    }

    override fun onStart() {
        super.onStart()
        // The three actions handled in onReceive must all be listed here, or their broadcasts
        // never arrive.
        val filter = IntentFilter().apply {
            addAction("action.ipg.upload.progress")
            addAction("action.ipg.upload.finished")
            addAction("action.ipg.upload.error")
        }
        // The service's broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireActivity().registerReceiver(receiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        // Must stay in step with the registration in onStart, because unregistering a receiver
        // that is not registered throws.
        requireActivity().unregisterReceiver(receiver)
    }

    private fun showProgress(progress: Pair<Int, Int>) {
        // Does nothing once the view is gone, since view is null then.
        view?.findViewById<ProgressBar>(R.id.uploadProgressBar)?.apply {
            // Max is set first because ProgressBar clamps progress to the current max. For
            // example, Pair(150, 200) on a bar whose max is still 100 would otherwise be stored as
            // 100.
            max = progress.second
            this.progress = progress.first
        }
    }
}
