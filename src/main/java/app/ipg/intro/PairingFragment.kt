/*
 * Runs the passcode entry step of pairing: the keyboard view types into a PairingKeyView that
 * reports entered keys to this fragment, and each key is submitted to an activity-scoped
 * PairingViewModel. The fragment then waits for one ScanStatus and either advances connectionFlow
 * or shows an error and clears the key view. Because the view model belongs to the activity, it is
 * reset whenever this view is created.
 */
package app.ipg.intro

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ipg.R
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.connectionFlow
import app.ipg.pairing.PairingViewModel
import app.ui.util.inflate
import com.garteren.library.android.ipg.remote.ScanStatus
import com.garteren.library.android.ipg.view.PairingKeyView
import com.garteren.library.android.ipg.view.PairingKeyboardView
import java.util.concurrent.TimeUnit

internal class PairingFragment : BaseFlowFragment(), PairingKeyView.KeyEnteredListener {

    /**
     * Lazy because the activity is attached only after construction; scoping to the activity
     * shares one PairingViewModel with the activity's other fragments. Throws if used while
     * detached.
     */
    private val remoteDeviceViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(PairingViewModel::class.java)
        } ?: throw IllegalStateException("Parent activity should not be null")
    }

    companion object {
        fun newInstance() = PairingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = container?.inflate(R.layout.fragment_ipg_pairing)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<PairingKeyView>(ViewIds.pairingKey).apply {
            setKeyEnteredListener(this@PairingFragment)
            resetAll()
        }

        requireView().findViewById<PairingKeyboardView>(ViewIds.pairingKeyboard).apply {
            // The keyboard's keyListener is the same PairingKeyView set up above, so presses land
            // in that view.
            keyListener = requireView().findViewById<PairingKeyView>(ViewIds.pairingKey)
        }

        requireView().findViewById<ImageView>(ViewIds.infoButton).setOnClickListener {
            showConfirmDialog("IPG Pair Enter Passcode")
        }

        remoteDeviceViewModel.reset()

        // After ten failed attempts the passcode state is reset once two seconds have passed
        remoteDeviceViewModel.getFailedAttempts().observe(this, Observer { attempts ->
            if (attempts == 10) {
                // Equality check: the delayed reset is posted only on an emission of exactly 10.
                Handler().postDelayed({
                    remoteDeviceViewModel.reset()
                }, TimeUnit.SECONDS.toMillis(2))
            }
        })

        trackScreen("IPG Pair Enter Passcode")
    }

    override fun onKeyEntered(key: String) {
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).apply {
            visibility = View.VISIBLE
        }
        remoteDeviceViewModel.submitPasscode(key)
        // One-shot observer: it removes every observer this fragment holds on the scan status
        // before handling the value, so each key entry gets its own single result.
        remoteDeviceViewModel.getScanStatus().observe(this, Observer { status ->
            remoteDeviceViewModel.getScanStatus().removeObservers(this@PairingFragment)
            status?.let { scanStatus ->
                requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                // Statuses other than SUCCESS and INCORRECT_PIN only hide the progress bar.
                when (scanStatus) {
                    ScanStatus.SUCCESS -> {
                        connectionFlow?.moveToNextStep()
                    }
                    ScanStatus.INCORRECT_PIN -> {
                        remoteDeviceViewModel.reset()
                        requireView().findViewById<PairingKeyView>(ViewIds.pairingKey).showErrors()
                        trackScreen("IPG Pair Passcode Incorrect")
                        Handler().postDelayed({
                            // The nullable view is used because the fragment's view may be gone
                            // after the two-second delay.
                            view?.findViewById<PairingKeyView>(ViewIds.pairingKey)?.resetAll()
                        }, TimeUnit.SECONDS.toMillis(2))
                    }
                    else -> {
                    }
                }
            }
        })
    }
}
