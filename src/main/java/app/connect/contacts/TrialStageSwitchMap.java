/*
 * Maps TrialStage ordinals to case numbers: only ColdInstall is set, to 1, so any other stage
 * reads 0.
 */
package app.connect.contacts;

import com.elsadex.common.model.TrialStage;

/**
 * Switch map for trial stages
 */
public final class TrialStageSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$TrialStage = new int[TrialStage.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.ColdInstall.ordinal()] = 1;
    }
}
