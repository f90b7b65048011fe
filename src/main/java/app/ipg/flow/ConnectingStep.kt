/*
 * Connection step, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object ConnectingStep : FlowStep(false), InteractiveStep
