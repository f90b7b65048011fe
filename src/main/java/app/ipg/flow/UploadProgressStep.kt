package app.ipg.flow

/**
 * Interactive, but moveToNextStep also advances onto it while isUploading is true.
 */
object UploadProgressStep : FlowStep(true), InteractiveStep
