/*
 * Ordered steps with a cursor that FlowHost moves: currentStep, nextStep and previousStep read the
 * array at the index, at the index plus one and at the index minus one, and give null outside it.
 * The seek methods jump the cursor to the last matching step and fall back to index 0 when none
 * exists. The three flows are single shared instances, so their cursor persists between uses until
 * a reset or a seek.
 */
package app.ipg.flow

class StepFlow internal constructor(
    private val steps: Array<FlowStep>,
    val errorStep: ErrorStep
) {

    /**
     * Starts at 0, so a first moveToNextStep without a reset shows index 1.
     */
    private var currentIndex = 0

    companion object {
        private val DEFAULT_FLOW = StepFlow(
            arrayOf(
                SearchStep,
                SearchRetryStep,
                PermissionStep,
                ConnectingStep,
                PairingStep,
                PairingRetryStep,
                VerificationStep,
                CompleteStep,
                RemoteFoundStep,
                RemoteLostStep,
                SuccessStep,
                UploadProgressStep
            ),
            ErrorStep
        )
        private val QUICK_FLOW = StepFlow(
            arrayOf(
                SearchStep,
                SearchRetryStep,
                PermissionStep,
                UploadProgressStep
            ),
            ErrorStep
        )
        private val RECOVERY_FLOW = StepFlow(
            arrayOf(
                ConnectingStep,
                PairingStep,
                PairingRetryStep,
                VerificationStep,
                CompleteStep,
                RemoteFoundStep,
                RemoteLostStep,
                SuccessStep
            ),
            ErrorStep
        )

        fun getQuickFlow(): StepFlow {
            return QUICK_FLOW
        }

        fun getDefaultFlow(): StepFlow {
            return DEFAULT_FLOW
        }

        fun getRecoveryFlow(): StepFlow {
            return RECOVERY_FLOW
        }
    }

    val currentStep: FlowStep?
        get() {
            return steps.getOrNull(currentIndex)
        }

    val nextStep: FlowStep?
        get() {
            return steps.getOrNull(currentIndex + 1)
        }

    val previousStep: FlowStep?
        get() {
            return steps.getOrNull(currentIndex - 1)
        }

    fun reset() {
        // Minus one makes nextStep the first step, and currentStep is then null.
        currentIndex = -1
    }

    /**
     * Both counters return the value before the change and check no bounds; an out-of-range index
     * just makes the step getters return null.
     */
    fun decrementIndex(): Int {
        return currentIndex--
    }

    fun incrementIndex(): Int {
        return currentIndex++
    }

    fun seekToPermission() {
        val permissionIndex = steps.indexOfLast {
            it is PermissionStep
        }
        // When no PermissionStep is found, reset then increment leaves the index at 0, as in the
        // recovery flow, which has no PermissionStep.
        when (permissionIndex) {
            -1 -> {

                // Couldn't find permission, resetting instead
                reset()
                incrementIndex()
            }
            else -> {
                currentIndex = permissionIndex
            }
        }
    }

    fun seekToVerification() {
        val verificationIndex = steps.indexOfLast {
            it is VerificationStep
        }
        when (verificationIndex) {
            -1 -> {

                // Couldn't find verification, resetting instead
                reset()
                incrementIndex()
            }
            else -> {
                currentIndex = verificationIndex
            }
        }
    }

    fun seekToLastInteractive() {
        // In the three shown flows every step is an InteractiveStep, so this returns at once
        // unless currentStep is null. In that case indexOf gives -1, the slice 0..-1 is empty and
        // the cursor falls back to 0.
        if (isCurrentInteractive()) return
        // Only the steps up to and including the current one are searched.
        val validSteps = steps.slice(0..steps.indexOf(currentStep))
        val lastInteractiveIndex = validSteps.indexOfLast {
            it is InteractiveStep
        }
        when (lastInteractiveIndex) {
            -1 -> {

                // Couldn't find interactive, resetting instead
                reset()
                incrementIndex()
            }
            else -> {
                currentIndex = lastInteractiveIndex
            }
        }
    }

    fun seekToUploadProgress() {
        val uploadProgressIndex = steps.indexOfLast {
            it is UploadProgressStep
        }
        when (uploadProgressIndex) {
            -1 -> {

                // Couldn't find upload, resetting instead
                reset()
                incrementIndex()
            }
            else -> {
                currentIndex = uploadProgressIndex
            }
        }
    }

    private fun isCurrentInteractive(): Boolean {
        return (currentStep is InteractiveStep)
    }
}
