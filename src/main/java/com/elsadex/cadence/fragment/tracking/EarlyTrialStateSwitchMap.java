/*
 * Maps TrialState ordinals to case numbers: EARLY_BIRD is 1, DAY_ZERO is 2, and every other
 * TrialState constant reads the array default 0.
 */
package com.elsadex.cadence.fragment.tracking;

import com.elsadex.cadence.model.response.userinfo.TrialState;

// Ordinal-to-case lookup table for switches over the early TrialState values.
public final class EarlyTrialStateSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState = new int[TrialState.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.EARLY_BIRD.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.DAY_ZERO.ordinal()] = 2;
    }
}
