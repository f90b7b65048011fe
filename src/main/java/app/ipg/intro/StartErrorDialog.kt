/*
 * Shows the start screen of the connection flow. The close icon quits the flow with false, the
 * start button moves the flow past the instructions, and the screen is tracked as "IPG Start" once
 * its view exists.
 */
package app.ipg.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ipg.R
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import com.google.android.material.button.MaterialButton

class StartErrorDialog : BaseFlowFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Returns null, with no view, when there is no container.
        return container?.inflate(R.layout.fragment_ipg_start)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.CLOSE_BUTTON).setOnClickListener {
            // Passes false to quit, the same call ErrorDialog makes for GeneralError.
            connectionFlow?.quit(false)
        }
        requireView().findViewById<MaterialButton>(ViewIds.START_BTN).apply {
            setOnClickListener {
                connectionFlow?.moveToAfterInstructions()
            }
        }
        trackScreen("IPG Start")
    }

    companion object {
        /**
         * Takes no arguments, so the screen shows the same thing every time.
         */
        fun newInstance(): StartErrorDialog {
            return StartErrorDialog()
        }
    }
}
