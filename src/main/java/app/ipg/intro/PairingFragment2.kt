/*
 * newInstance stores a ScanStatus and a serial number, and onCreateView reads them back and picks
 * a layout from the status. onViewCreated fills that layout, records the screen and wires its
 * buttons only when a status was read. The status also steers goBack. screenName is set for
 * REMOTE_FOUND and SUCCESS, and it is what both confirm dialogs receive.
 */
package app.ipg.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ipg.R
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import app.ui.util.withArguments
import com.garteren.library.android.ipg.remote.ScanStatus
import com.google.android.material.button.MaterialButton

/**
 * Pairing and Connection Process -
 * Shows the remote pairing status screens and handles the user's interaction with them.
 * */
class PairingFragment2 : BaseFlowFragment() {

    private var status: ScanStatus? = null
    private var serialNumber: String? = null
    /**
     * Stays null for every status other than REMOTE_FOUND and SUCCESS, and the confirm dialogs
     * then get null.
     */
    private var screenName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Without arguments, status stays null, so the default layout is shown and onViewCreated
        // sets up no text or listeners.
        arguments?.let {
            // The cast is non-null, so arguments without bundle_status throw here; newInstance
            // always puts a status.
            status = it.getSerializable("bundle_status") as ScanStatus
            serialNumber = it.getString("bundle_serial")
        }

        // SUCCESS and a null status both use the pairing screen layout, so that layout must
        // hold progressTv for the success text.
        return container?.inflate(
            when (status) {
                ScanStatus.REMOTE_FOUND -> R.layout.fragment_ipg_remote_found
                ScanStatus.REMOTE_NOT_FOUND -> R.layout.fragment_ipg_remote_not_found
                else -> R.layout.fragment_ipg_pairing_screen
            }
        )


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lookup below uses ?. because the three layouts don't share every view, so a view
        // missing from the inflated layout is skipped.
        status?.let { remoteStatus ->
            when (remoteStatus) {
                ScanStatus.REMOTE_FOUND -> {
                    screenName = "IPG Remote Found"
                    trackScreen("IPG Remote Found")
                }
                ScanStatus.SUCCESS -> {
                    // The success message is built from the app's own label resource.
                    requireView().findViewById<TextView>(R.id.progressTv)?.let {
                                        it.text = getString(
                                            R.string.ipg_pair_success_indicator,
                                            getString(
                                                requireContext().applicationInfo.labelRes
                                            )
                                        )
                    }
                    screenName = "IPG Pair Succeed"
                    trackScreen("IPG Pair Succeed")
                }
                else -> {}
            }
            // A missing error text reads as 0, and 0 keeps the layout's default description.
            val desc = arguments?.getInt("bundle_error_text", 0) ?: 0
            if (desc != 0) {
                requireView().findViewById<TextView>(R.id.descriptionTv)?.setText(desc)
            }
            // The serial line is set for every status read, from the serial given to newInstance.
            requireView().findViewById<TextView>(R.id.serialNumberTv)?.text =
                getString(R.string.serial_prefix, serialNumber)

            view.findViewById<View>(R.id.iconInfo)?.setOnClickListener {
                // Info and cancel both only open the confirm dialog; neither leaves the screen
                // here.
                showConfirmDialog(screenName)
            }
            view.findViewById<View>(R.id.continueBtn)?.setOnClickListener {
                // Only a found remote starts the lifecycle callback before advancing. Other states
                // advance directly.
                if (status == ScanStatus.REMOTE_FOUND) {
                    // lifecycleCallback comes from BaseFlowFragment, and it is told the pairing
                    // started before the flow moves on.
                    lifecycleCallback.onPairingStarted()
                }

                // Unlike in CompleteFragment, the flow advances with no arguments.
                connectionFlow?.moveToNextStep()
            }

            view.findViewById<MaterialButton>(R.id.cancelButton)?.setOnClickListener {
                showConfirmDialog(screenName)
            }
        }
    }

    override fun goBack() {

        // Back on a found remote asks for confirmation instead of leaving. After a successful
        // pairing, back moves forward. Every other status uses the base behaviour.
        status?.let { remoteStatus ->
            when (remoteStatus) {
                ScanStatus.REMOTE_FOUND -> {
                    showConfirmDialog(screenName)
                    return
                }
                ScanStatus.SUCCESS -> {
                    connectionFlow?.moveToNextStep()
                    return
                }
                else -> {}
            }
        }

        // A null status also falls through to the base behaviour.
        super.goBack()

    }

    /**
     * These keys must match the ones read in onCreateView.
     */
    companion object {
        /**
         * serialNumber defaults to null, and that null is stored under bundle_serial, so
         * serialNumber reads back as null.
         */
        fun newInstance(status: ScanStatus, serialNumber: String? = null) =
            PairingFragment2().withArguments {
                putSerializable("bundle_status", status)
                putString("bundle_serial", serialNumber)
            }

    }
}
