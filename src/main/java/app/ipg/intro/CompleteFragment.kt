/*
 * onViewCreated launches the scan on a MainScope. startRemoteScan returns a session, and only
 * REMOTE_FOUND advances connectionFlow with the serial key; any other status is shown as an error.
 * The scope is cancelled in onDestroy rather than with the view, and connectionFlow is read with
 * ?., so a missing flow drops the result.
 */
package app.ipg.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ipg.IpgServiceLocator
import app.ipg.R
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import com.garteren.library.android.ipg.remote.RemoteError
import com.garteren.library.android.ipg.remote.ScanStatus
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Searches for the remote. The first remote found moves the flow on with its serial number;
 * when none is found the remote-not-found error is shown.
 */
internal class CompleteFragment : BaseFlowFragment() {

    private val scope = MainScope()

    companion object {
        fun newInstance() = CompleteFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = container?.inflate(R.layout.fragment_ipg_complete)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scope.launch {
            val session = IpgServiceLocator.remoteDeviceManager.startRemoteScan()
            if (session.scanState == ScanStatus.REMOTE_FOUND) {
                // Relies on a REMOTE_FOUND session holding at least one result, since first()
                // throws on an empty list.
                connectionFlow?.moveToNextStep(mapOf("serial" to session.scanResults.first().name))
            } else {
                connectionFlow?.showError(RemoteError.RemoteNotFoundError)
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
