/*
 * The static initializer maps nine TrialStage constants to case numbers 1 to 9, in listed order
 * from ColdInstall through ImplantComplete. Among the TrialStage tables, only this one numbers
 * InTrial, and stages such as LegacyPatient read 0 here.
 */
package com.elsadex.cadence.fragment.tracking;

import com.elsadex.common.model.TrialStage;

// Ordinal-to-case lookup table for switches over TrialStage.
public final class TrackingTrialStageSwitchMap {
    /**
     * The length comes from values().length, so adding a TrialStage constant enlarges the table,
     * and the new ordinal reads 0 until a line below assigns it.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$TrialStage = new int[TrialStage.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ColdInstall.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.Scheduled.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.InTrial.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantCancelled.ordinal()] = 4;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantCandidate.ordinal()] = 5;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantScheduled.ordinal()] = 6;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.TrialComplete.ordinal()] = 7;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.Implanted.ordinal()] = 8;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantComplete.ordinal()] = 9;
    }
}
