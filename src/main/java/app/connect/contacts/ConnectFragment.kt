/*
 * onActivityCreated wires the activation button and starts loadStage, which fetches the stage on a
 * MainScope and hands it to showStage. A failure shows an error whose retry calls loadStage again.
 * A successful activation result triggers another load, so the tab moves from the
 * not-authenticated state to ContactsFragment without the fragment being re-created.
 */
package app.connect.contacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseErrorFragment
import app.cadence.service.CadenceServiceWrapper
import app.extensions.inflate
import app.extensions.launchWithErrorHandler
import app.extensions.switchFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.PhoneActivationActivity
import com.elsadex.common.model.TrialStage
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import org.koin.android.ext.android.inject

/**
 * The main screen's Connect tab: it asks the backend for the patient's trial stage. A cold-install
 * patient, whom no clinic has set up yet, gets the not-authenticated state; any other stage holds
 * ContactsFragment, which opens a contact's details over this tab.
 */
class ConnectFragment : BaseErrorFragment() {

    private val cadenceService: CadenceServiceWrapper by inject()
    /**
     * Only this scope's children are cancelled in onDestroyView, never the scope itself, so
     * loading can start again when the view is created anew.
     */
    private val scope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_connect)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<View>(R.id.btnConnectActivate).setOnClickListener { startSelfActivation() }
        loadStage()
    }

    override fun onDestroyView() {
        // Cancelled before the view goes, so a stage that arrives late never reaches showStage,
        // whose requireView would throw once the view is gone.
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    private fun loadStage() {
        scope.launchWithErrorHandler(error = { showError(it) { loadStage() } }) {
            showStage(cadenceService.getTrialStage())
        }
    }

    /** As TrialStageSwitchMap maps the stages: ColdInstall is the one case. */
    private fun showStage(stage: TrialStage) {
        when (stage) {
            TrialStage.ColdInstall ->
                requireView().findViewById<View>(R.id.layoutConnectNotAuthenticated).visibility = View.VISIBLE
            else -> {
                requireView().findViewById<View>(R.id.layoutConnectNotAuthenticated).visibility = View.GONE
                // A new ContactsFragment is made on every load that isn't ColdInstall, including
                // after a retry or an activation.
                switchFragment(R.id.fraConnectContent, ContactsFragment())
            }
        }
    }

    /** The not-authenticated state's button: the patient's self-activation. */
    private fun startSelfActivation() {
        startActivityForResult(Intent(requireContext(), PhoneActivationActivity::class.java), REQUEST_ACTIVATION)
    }

    /** Activated, the patient gets the care team. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled activation, or any other request code, leaves the tab as it is.
        if (requestCode == REQUEST_ACTIVATION && resultCode == Activity.RESULT_OK) loadStage()
    }

    private companion object {
        const val REQUEST_ACTIVATION = 1
    }
}
