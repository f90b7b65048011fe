/*
 * Shows a full-screen error step inside the pairing connection flow, built from a RemoteError. The
 * companion factory packs the error's image, title, message and button resource ids, a tracking
 * screen name and a cancelable flag into the fragment arguments, and it picks the positive button
 * action for the new instance. onViewCreated reads those arguments back to fill the views and wire
 * the buttons, then tells the activity-scoped PairingViewModel that the error was shown. While the
 * fragment is started, a connect-started broadcast sends the flow to its recovery step with
 * autoConnect set to false.
 */
package app.ipg.intro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.ipg.IpgLauncher
import app.ipg.R
import app.ipg.R.string as StringIds
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.connectionFlow
import app.ipg.flow.StepFlow
import app.ipg.pairing.PairingViewModel
import app.ui.util.inflate
import app.ui.util.showDialog
import app.ui.util.withArguments
import com.garteren.library.android.ipg.remote.RemoteError
import com.google.android.material.button.MaterialButton

class ErrorDialog : BaseFlowFragment() {

    /**
     * Default positive action, which create() replaces for four error types. The lambda runs only
     * when tapped, so connectionFlow is looked up at that moment, not when the fragment is built.
     */
    private var posButtonAction: () -> Unit? = {
        connectionFlow?.moveToRecoveryStep()
    }

    /**
     * Reacts only to the connect-started action and ignores any other action or a null intent.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action.ipg.connect.started" -> {
                    connectionFlow?.moveToRecoveryStep(mapOf("autoConnect" to false))
                }
            }
        }
    }

    /**
     * Lazy, so the activity is looked up on first use in onViewCreated, when it is attached.
     * Scoping to the activity shares one PairingViewModel with the activity's other fragments. It
     * throws if there is no activity.
     */
    private val remoteDeviceViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(PairingViewModel::class.java)
        } ?: throw IllegalStateException("Parent activity should not be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // With a null container no view is inflated and null is returned.
        return container?.inflate(R.layout.fragment_ipg_error)
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so broadcasts are handled only while
        // visible. The two calls must stay paired or unregisterReceiver throws.
        // The broadcast comes from this app only, and Android 13+ asks to say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(receiver, IntentFilter("action.ipg.connect.started"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireActivity().registerReceiver(receiver, IntentFilter("action.ipg.connect.started"))
        }
    }

    override fun onStop() {
        super.onStop()
        requireActivity().unregisterReceiver(receiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are filled only when arguments exist. onErrorShown below runs either way.
        arguments?.let { argument ->
            requireView().findViewById<ImageView>(ViewIds.ERROR_IMAGE).setImageResource(argument.getInt("bundle_error_image"))
            requireView().findViewById<TextView>(ViewIds.ERROR_TITLE).text =
                getString(argument.getInt("bundle_error_title"))
            val messageId = argument.getInt("bundle_error_message")
            // Only the transfer-failure message gets a tappable part. Its format string takes the
            // app label and the snippet as its two arguments.
            if (messageId == StringIds.IPG_REMOTE_TRANSFER_FAILURE) {
                val snippet = getString(StringIds.REMOTE_INSTRUCTION_SCREEN_NAME)
                // labelRes is a resource id, turned into text by the getString call on the next
                // line.
                val appName = requireContext().applicationInfo.labelRes
                val fullText = getString(messageId, getString(appName), snippet)
                val spannableString = SpannableString(fullText)

                // The snippet inside the message opens a dialog when tapped
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        this@ErrorDialog.showDialog(
                            StringIds.AF_REMOTE_INSTALL_CANCEL_TITLE,
                            StringIds.AF_REMOTE_INSTALL_CANCEL_MESSAGE,
                            StringIds.AF_REMOTE_INSTALL_CANCEL_CANCEL_BUTTON)
                    }

                    // Keeps the theme's link color but drops the default underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ds.linkColor
                        ds.isUnderlineText = false
                    }
                }

                // The span covers the first match of the snippet in the formatted text. For
                // example, a 10-character snippet found at index 25 spans 25 up to 35, with the
                // end exclusive.
                val spanStartPosition = fullText.indexOf(snippet)
                val spanEndPosition = spanStartPosition + snippet.length
                spannableString.setSpan(clickableSpan, spanStartPosition, spanEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val tvErrorMessage = requireView().findViewById<TextView>(ViewIds.ERROR_MESSAGE)
                tvErrorMessage.text = spannableString
                // ClickableSpan receives taps only with LinkMovementMethod set. The transparent
                // highlight hides the selection tint when the text is tapped.
                tvErrorMessage.movementMethod = LinkMovementMethod()
                tvErrorMessage.highlightColor = Color.TRANSPARENT

            } else {
                requireView().findViewById<TextView>(ViewIds.ERROR_MESSAGE).text = getString(messageId)
            }

            requireView().findViewById<MaterialButton>(ViewIds.DIALOG_POSITIVE_BTN).apply {
                text = getString(argument.getInt("bundle_positive_button_text"))
                setOnClickListener {
                    // Calls whatever posButtonAction holds at tap time, so the assignment made in
                    // create() is the one that runs.
                    posButtonAction()
                }
            }

            val screenName = argument.getString("bundle_tracking_screen_name")
            if (screenName != null) trackScreen(screenName)

            requireView().findViewById<MaterialButton>(ViewIds.DIALOG_NEGATIVE_BTN).apply {
                // Hidden only when bundle_cancelable is false, which create() sets just for
                // GeneralError.
                visibility = if (argument.getBoolean("bundle_cancelable")) View.VISIBLE else View.GONE
                setOnClickListener {
                    // Passes the tracking name, which may be null, on to the confirm dialog.
                    showConfirmDialog(screenName)
                }
            }
        }

        // Runs after the views are set up, whether or not arguments were present.
        remoteDeviceViewModel.onErrorShown()
    }

    companion object {
        /**
         * Bluetooth errors are matched by type with is, the rest by equality. ConnectionLostError
         * and UnknownError share one name. Any unmatched error still yields a non-null string
         * built from its class name, so the screen-name argument is always set.
         */
        private fun screenNameFor(error: RemoteError) = when {
            error is RemoteError.BluetoothDisabledError || error is RemoteError.BluetoothPermissionError -> "IPG Enable Bluetooth"
            error == RemoteError.ConnectionLostError -> "IPG Communication Failed"
            error == RemoteError.RemoteNotFoundError || error == RemoteError.RetryableRemoteNotFound -> "IPG Remote Not Found"
            error == RemoteError.StimulatorNotFound -> "IPG Stimulator Not Found"
            error == RemoteError.StimulatorBatteryLow -> "IPG Stimulator Battery Low"
            error == RemoteError.EtsBatteryLow -> "ETS Stimulator Battery Low"
            error == RemoteError.GeneralError -> "IPG Non Recoverable Failure"
            error == RemoteError.UnknownError -> "IPG Communication Failed"
            error == RemoteError.UploadError -> "IPG Network Error"
            else -> "No screen name for error: ${error::class.simpleName}"
        }

        /**
         * Resource ids and flags go into the arguments bundle, but the button action is assigned
         * directly on the new instance.
         */
        fun create(error: RemoteError): ErrorDialog {
            return ErrorDialog().apply {
                withArguments {
                    putInt("bundle_error_image", error.iconRes)
                    putInt("bundle_error_title", error.titleRes)
                    putInt("bundle_error_message", error.messageRes)
                    putInt("bundle_positive_button_text", error.buttonRes)
                    putString("bundle_tracking_screen_name", screenNameFor(error))
                    // GeneralError is the only error without a negative button, and its positive
                    // action below quits the flow.
                    putBoolean("bundle_cancelable", error !is RemoteError.GeneralError)
                }
                // Every other error keeps the default recovery action.
                when (error) {
                    is RemoteError.BluetoothDisabledError -> posButtonAction = error.enableBluetooth
                    is RemoteError.BluetoothPermissionError -> posButtonAction = error.requestBluetoothPermission
                    is RemoteError.RetryableRemoteNotFound -> posButtonAction = {
                        IpgLauncher.flow = StepFlow.getDefaultFlow()
                        connectionFlow?.restartFlow()
                    }
                    is RemoteError.GeneralError -> posButtonAction = {
                        lifecycleCallback.trackEvent("IPG Non Recoverable Failure")
                        connectionFlow?.quit(false)
                    }
                    else -> {}
                }
            }
        }
    }
}
