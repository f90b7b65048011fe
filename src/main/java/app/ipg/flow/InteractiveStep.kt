package app.ipg.flow

/***
 * InteractiveStep
 * Marks steps that [StepFlow.seekToLastInteractive] may return to.
 */
interface InteractiveStep
