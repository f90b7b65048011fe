/*
 * Navigation contract for the screen that hosts the flow: implementers supply setFragment, the
 * Bluetooth and network checks and quit, and the default methods move the shared IpgLauncher.flow
 * cursor and show the matching step's screen. Every move reads IpgLauncher.flow, so it must be
 * assigned first. A step whose isInteractive flag is true is shown only while Bluetooth is ready;
 * otherwise the call does nothing and the index stays put.
 */
package app.ipg.flow

import app.ipg.IpgLauncher
import app.ipg.StyleAttrs
import app.ipg.intro.BaseFlowFragment
import com.garteren.library.android.ipg.remote.RemoteError as IpgError

interface FlowHost {

    fun setFragment(
        fragment: BaseFlowFragment,
        enterAnim: Int = StyleAttrs.enterAnim,
        exitAnim: Int = StyleAttrs.exitAnim
    )

    fun isBluetoothReady(): Boolean

    fun isOnline(): Boolean

    /**
     * reset sets the index to -1, so the following move shows the step at index 0, subject to the
     * same Bluetooth check.
     */
    fun restartFlow() {
        IpgLauncher.flow.reset()
        moveToNextStep()
    }

    // Build the next valid screen.
    fun moveToNextStep(args: Map<String, Any?> = emptyMap()) {
        val flow = IpgLauncher.flow
        val nextStep = flow.nextStep
        if (nextStep != null) {
            // buildScreen runs before the checks below, so the step's stored arguments change even
            // when its screen is then withheld.
            val nextScreen = nextStep.buildScreen(args)
            // Upload progress is shown while online, even when Bluetooth is not ready.
            if (nextStep is UploadProgressStep && isOnline()) {
                flow.incrementIndex()
                setFragment(nextScreen)
            } else if (nextStep.isInteractive) {
                if (isBluetoothReady()) {
                    flow.incrementIndex()
                    setFragment(nextScreen)
                }
            } else {
                flow.incrementIndex()
                setFragment(nextScreen)
            }
        } else {
            // Past the last step the flow ends as a success, with the caller's args.
            quit(true, args)
        }
    }

    fun moveToPreviousStep(args: Map<String, Any?> = emptyMap()) {
        val flow = IpgLauncher.flow
        val previousStep = flow.previousStep
        if (previousStep != null) {
            // Back transitions use the back animations instead of the defaults.
            flow.decrementIndex()
            setFragment(previousStep.buildScreen(args), StyleAttrs.backEnterAnim, StyleAttrs.backExitAnim)
        } else {
            // Going back from the first step leaves the flow as not successful.
            quit(false, args)
        }
    }

    fun moveToRecoveryStep(overrideArgs: Map<String, Any?> = emptyMap()) {
        val flow = IpgLauncher.flow
        // The index is not advanced afterwards; the step reached is rebuilt in place, with no
        // Bluetooth check.
        flow.seekToLastInteractive()
        val lastStep = flow.currentStep
        if (lastStep != null) {
            // UploadProgressFragment reads only the map passed in, not the stored arguments, so
            // that step always gets overrideArgs; an empty map means no progress.
            if (overrideArgs.isEmpty() && lastStep !is UploadProgressStep) {
                val rebuilt = lastStep.buildScreen(lastStep.arguments)
                setFragment(rebuilt)
            } else {
                val rebuilt = lastStep.buildScreen(overrideArgs)
                setFragment(rebuilt)
            }
        }
    }

    fun moveToAfterInstructions(overrideArgs: Map<String, Any?> = emptyMap()) {
        val flow = IpgLauncher.flow
        // Unlike moveToNextStep, an upload step gets no online exception here: in the quick flow
        // the step after PermissionStep is UploadProgressStep, which still waits for Bluetooth.
        // With no next step nothing happens, and quit is not called.
        flow.seekToPermission()
        val nextStep = flow.nextStep
        if (nextStep != null) {
            val nextScreen: BaseFlowFragment = if (overrideArgs.isEmpty() && nextStep !is UploadProgressStep) {
                nextStep.buildScreen(nextStep.arguments)
            } else {
                nextStep.buildScreen(overrideArgs)
            }
            when {
                nextStep.isInteractive -> {
                    if (isBluetoothReady()) {
                        flow.incrementIndex()
                        setFragment(nextScreen)
                    }
                }
                else -> {
                    flow.incrementIndex()
                    setFragment(nextScreen)
                }
            }
        }
    }

    fun moveToAfterPairingInstructions(overrideArgs: Map<String, Any?> = emptyMap()) {
        val flow = IpgLauncher.flow
        // In the default and recovery flows the next step is CompleteStep, which is
        // Bluetooth-gated. The quick flow has no VerificationStep, so the seek falls back to index
        // 0 and SearchRetryStep comes next.
        flow.seekToVerification()
        val nextStep = flow.nextStep
        if (nextStep != null) {
            val nextScreen: BaseFlowFragment = if (overrideArgs.isEmpty() && nextStep !is UploadProgressStep) {
                nextStep.buildScreen(nextStep.arguments)
            } else {
                nextStep.buildScreen(overrideArgs)
            }

            when {
                nextStep.isInteractive -> {
                    if (isBluetoothReady()) {
                        flow.incrementIndex()
                        setFragment(nextScreen)
                    }
                }
                else -> {
                    flow.incrementIndex()
                    setFragment(nextScreen)
                }
            }
        }
    }

    fun quit(success: Boolean, args: Map<String, Any?> = mapOf())

    fun showError(ipgError: IpgError) {
        // Leaves the index unchanged, so later moves start from the step that was current when the
        // error appeared.
        val errorDialog = IpgLauncher.flow.errorStep.buildScreen(mapOf("error" to ipgError))
        setFragment(errorDialog)
    }

    fun reportUploadProgress(progress: Pair<Int, Int>?) {
        val flow = IpgLauncher.flow
        // The recovery flow has no UploadProgressStep, so there the seek lands on index 0 and the
        // ConnectingStep screen is shown instead. A null progress yields an empty map.
        flow.seekToUploadProgress()
        val lastStep = flow.currentStep
        if (lastStep != null) {
            val args = mutableMapOf<String, Any?>()
            progress?.let {
                args["key.extra.ipg.upload.progress"] = it
            }

            val rebuilt = lastStep.buildScreen(args)
            setFragment(rebuilt)
        }
    }
}
