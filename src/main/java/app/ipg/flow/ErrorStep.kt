/*
 * Error screen step, held apart from the step arrays and not an InteractiveStep.
 */
package app.ipg.flow

object ErrorStep : FlowStep(false)
