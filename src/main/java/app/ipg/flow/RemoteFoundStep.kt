/*
 * Remote-found screen, Bluetooth-gated, and it needs a serial argument before building.
 */
package app.ipg.flow

object RemoteFoundStep : FlowStep(true), InteractiveStep
