/*
 * Enumerates trial and implant stages and looks a stage up by name, returning null instead of
 * throwing when no constant matches.
 */
package com.elsadex.common.model

enum class TrialStage() {
    ColdInstall, EducatedLead, OpportunityCandidate, Scheduled, TrialDelayed, InTrial, TrialComplete,
    ImplantCandidate, ImplantScheduled, PermDelayed, Implanted, ImplantComplete, ImplantCancelled,
    LegacyPatient;

    companion object {
        fun valueOfOrNull(name: String): TrialStage? {
            return try {
                // valueOf needs the exact, case-sensitive constant name, so "inTrial" or "
                // InTrial" yields null.
                TrialStage.valueOf(name)
            } catch (e: Exception) {
                null
            }
        }
    }
}
