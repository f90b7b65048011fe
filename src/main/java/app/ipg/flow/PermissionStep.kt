/*
 * Permission screen, which seekToPermission finds to resume after the instructions.
 */
package app.ipg.flow

object PermissionStep : FlowStep(false), InteractiveStep
