package app.ipg.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ipg.ErrorLayouts
import app.ipg.ViewIds
import app.ipg.bluetooth.getIpgActivity
import app.ui.util.inflate3
import com.google.android.material.button.MaterialButton

/**
 * Start screen. The close icon cancels the flow and the start button starts it.
 */
class StartErrorDialog : BaseFlowFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return container?.inflate3(ErrorLayouts.START_ERROR_DIALOG)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.CLOSE_BUTTON).setOnClickListener {
            getIpgActivity()?.cancelFlow()
        }
        requireView().findViewById<MaterialButton>(ViewIds.START_BTN).apply {
            setOnClickListener {
                getIpgActivity()?.startFlow()
            }
        }
        // Tracked each time the view is created.
        trackScreen("IPG Start")
    }

    companion object {
        fun create(): StartErrorDialog {
            return StartErrorDialog()
        }
    }
}
