/*
 * Maps the ordinals of EARLY_BIRD, DAY_ZERO, IN_TRIAL and TRIAL_OVER to case numbers 1 through 4.
 * The first two get the same numbers as in EarlyTrialStateSwitchMap.
 */
package com.elsadex.cadence.fragment.tracking;

import com.elsadex.cadence.model.response.userinfo.TrialState;

// Ordinal-to-case lookup table for switches over TrialState.
public final class TrialStateSwitchMap {
    /**
     * Any TrialState constant outside these four keeps the default 0.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState = new int[TrialState.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.EARLY_BIRD.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.DAY_ZERO.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.IN_TRIAL.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.TRIAL_OVER.ordinal()] = 4;
    }
}
