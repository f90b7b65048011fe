/*
 * Final pairing step; isInteractive is true, so advancing onto it waits for Bluetooth.
 */
package app.ipg.flow

object CompleteStep : FlowStep(true), InteractiveStep
