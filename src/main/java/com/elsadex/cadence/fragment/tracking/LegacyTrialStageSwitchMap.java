/*
 * The static initializer fills one table that maps nine TrialStage constants to case numbers 1 to
 * 9, in listed order from ColdInstall through PermDelayed. The numbering belongs to this table
 * alone: ImplantScheduled is 8 here but 3 in TrialStageSwitchMap.
 */
package com.elsadex.cadence.fragment.tracking;

import com.elsadex.common.model.TrialStage;

// Ordinal-to-case lookup table for switches over TrialStage.
public final class LegacyTrialStageSwitchMap {
    /**
     * Stages not assigned below, such as Implanted, keep 0.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$TrialStage = new int[TrialStage.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ColdInstall.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.LegacyPatient.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.EducatedLead.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.OpportunityCandidate.ordinal()] = 4;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.Scheduled.ordinal()] = 5;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.TrialDelayed.ordinal()] = 6;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.TrialComplete.ordinal()] = 7;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantScheduled.ordinal()] = 8;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.PermDelayed.ordinal()] = 9;
    }
}
