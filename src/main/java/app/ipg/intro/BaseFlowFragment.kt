/*
 * Base class for fragments that act as steps of a flow hosted by an IpgActivity, which they reach
 * through connectionFlow. It provides a lifecycle callback that subclasses use to report shown
 * screens and cancellation. When the activity is not an IpgActivity, connectionFlow is null, so
 * quit and back calls do nothing.
 */
package app.ipg.intro

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.ipg.IpgServiceLocator
import app.ipg.R
import app.ipg.bluetooth.connectionFlow

open class BaseFlowFragment : Fragment() {

    /**
     * Fetched from the service locator on first use, not when the fragment is constructed.
     */
    protected val lifecycleCallback by lazy { IpgServiceLocator.lifecycleCallback }

    /**
     * Shows a confirm dialog; on confirmation the lifecycle callback is notified
     * and the flow is quit.
     */
    internal fun showConfirmDialog(currentScreen: String?) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.confirm_exit_title)
            .setMessage(R.string.confirm_exit_message)
            .setPositiveButton(R.string.confirm_exit_positive) { _, _ ->
                lifecycleCallback.onFlowCanceled(currentScreen)
                // Runs after onFlowCanceled, so the callback learns of the cancel before the flow
                // quits with success = false.
                connectionFlow?.quit(success = false)
            }
            .setNegativeButton(R.string.confirm_exit_negative, null)
            .show()
    }

    internal fun trackScreen(name: String) {
        lifecycleCallback.onScreenShown(name)
    }

    internal open fun goBack() {
        connectionFlow?.moveToPreviousStep()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
