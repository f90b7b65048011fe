/*
 * Sealed base for the singleton flow steps: each step keeps its last non-empty argument map and
 * becomes its screen fragment in buildScreen. isInteractive tells FlowHost to wait for Bluetooth
 * before advancing onto the step, and it is separate from the InteractiveStep marker used for
 * recovery.
 */
package app.ipg.flow

import app.ipg.intro.BaseFlowFragment
import app.ipg.intro.CompleteFragment
import app.ipg.intro.ErrorDialog
import app.ipg.intro.IntroFragment
import app.ipg.intro.PairingFragment
import app.ipg.intro.PairingFragment2
import app.ipg.intro.PairingStartFragment
import app.ipg.intro.StartErrorDialog
import app.ipg.intro.TutorialFragment
import app.ipg.intro.UploadProgressFragment
import com.garteren.library.android.ipg.remote.RemoteError as IpgError
import com.garteren.library.android.ipg.remote.ScanStatus

sealed class FlowStep(val isInteractive: Boolean) {

    /**
     * Lives on a singleton object, so it carries over between flows and flow instances until a
     * non-empty map replaces it.
     */
    var arguments: Map<String, Any?> = mapOf()
        private set

    fun buildScreen(args: Map<String, Any?>): BaseFlowFragment {
        // An empty map keeps the earlier arguments: after buildScreen(mapOf("serial" to "A1")),
        // buildScreen(emptyMap()) still uses serial A1.
        this.arguments = if (args.isNotEmpty()) {
            args
        } else {
            this.arguments
        }
        // RemoteFoundStep needs a String under serial in the stored arguments, or the cast throws.
        // UploadProgressStep reads the passed args rather than the stored ones, and ErrorStep
        // reads the stored error.
        return when (this) {
            is SearchStep -> IntroFragment.newInstance(0)
            is SearchRetryStep -> IntroFragment.newInstance(1)
            is PermissionStep -> StartErrorDialog.newInstance()
            is ConnectingStep -> PairingStartFragment.newInstance()
            is PairingStep -> TutorialFragment.newInstance(0)
            is PairingRetryStep -> TutorialFragment.newInstance(1)
            is VerificationStep -> TutorialFragment.newInstance(2)
            is CompleteStep -> CompleteFragment.newInstance()
            is RemoteFoundStep -> PairingFragment2.newInstance(
                ScanStatus.REMOTE_FOUND,
                this.arguments["serial"] as String
            )
            is RemoteLostStep -> PairingFragment.newInstance()
            is SuccessStep -> PairingFragment2.newInstance(ScanStatus.SUCCESS)
            is UploadProgressStep -> UploadProgressFragment.newInstance(
                args["key.extra.ipg.upload.progress"] as Pair<Int, Int>?
            )
            is ErrorStep -> ErrorDialog.create(arguments["error"] as IpgError)
        }
    }
}
