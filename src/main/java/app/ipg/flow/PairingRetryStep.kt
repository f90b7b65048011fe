/*
 * Retry tutorial screen, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object PairingRetryStep : FlowStep(false), InteractiveStep
