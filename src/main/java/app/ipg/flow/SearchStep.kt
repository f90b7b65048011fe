/*
 * First step of the default and quick flows, showing the first intro screen.
 */
package app.ipg.flow

object SearchStep : FlowStep(false), InteractiveStep
