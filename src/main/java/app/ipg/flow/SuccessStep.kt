/*
 * Pairing success screen, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object SuccessStep : FlowStep(false), InteractiveStep
