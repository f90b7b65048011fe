/*
 * Remote-lost screen, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object RemoteLostStep : FlowStep(false), InteractiveStep
