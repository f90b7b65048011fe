/*
 * Shows the opening pairing screen, with a title built from the app's label, an info button that
 * opens a confirm dialog, and a continue button that advances connectionFlow to its next step.
 */
package app.ipg.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ipg.R
import app.ipg.R.string as StringIds
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import com.google.android.material.button.MaterialButton

internal class PairingStartFragment : BaseFlowFragment() {

    companion object {
        fun newInstance() = PairingStartFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = container?.inflate(R.layout.fragment_ipg_pairing_start)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same screen name is passed to showConfirmDialog here and to trackScreen below.
        view.findViewById<ImageView>(ViewIds.infoButton).setOnClickListener {
            showConfirmDialog("IPG Pairing Start")
        }

        // The title is formatted with the application's label
        view.findViewById<TextView>(ViewIds.overviewTitle).text = getString(StringIds.pairingOverviewFormat, getString(requireContext().applicationInfo.labelRes))

        view.findViewById<MaterialButton>(ViewIds.continueButton).setOnClickListener {
            // The safe call makes the button do nothing when connectionFlow is null.
            connectionFlow?.moveToNextStep()
        }

        trackScreen("IPG Pairing Start")
    }
}
