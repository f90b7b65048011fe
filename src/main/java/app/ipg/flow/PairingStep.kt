/*
 * First pairing tutorial screen, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object PairingStep : FlowStep(false), InteractiveStep
