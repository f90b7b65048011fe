/*
 * The static initializer fills one table that maps seven TrialStage constants to case numbers 1
 * through 7, in listed order from ColdInstall to ImplantComplete.
 */
package com.elsadex.cadence.activity;

import com.elsadex.common.model.TrialStage;

// Ordinal-to-case lookup table for switches over TrialStage.
public final class TrialStageSwitchMap {
    /**
     * Index this table with stage.ordinal(). Stages not listed below keep the array default 0 and
     * match none of the numbered cases.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$TrialStage = new int[TrialStage.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ColdInstall.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantCandidate.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantScheduled.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.PermDelayed.ordinal()] = 4;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantCancelled.ordinal()] = 5;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.Implanted.ordinal()] = 6;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ImplantComplete.ordinal()] = 7;
    }
}
