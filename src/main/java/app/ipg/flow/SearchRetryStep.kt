/*
 * Second intro screen, not Bluetooth-gated, but a seekToLastInteractive target.
 */
package app.ipg.flow

object SearchRetryStep : FlowStep(false), InteractiveStep
