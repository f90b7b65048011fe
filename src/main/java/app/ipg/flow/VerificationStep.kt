/*
 * Verification tutorial screen, which seekToVerification finds to resume after the pairing
 * instructions.
 */
package app.ipg.flow

object VerificationStep : FlowStep(false), InteractiveStep
