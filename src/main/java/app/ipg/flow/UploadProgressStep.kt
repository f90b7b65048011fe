package app.ipg.flow

/**
 * Interactive, but moveToNextStep also advances onto it while isOnline is true.
 */
object UploadProgressStep : FlowStep(true), InteractiveStep
