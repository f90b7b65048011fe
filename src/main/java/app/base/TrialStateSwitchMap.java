/*
 * Maps TrialState ordinals to case numbers, with EARLY_BIRD as 1 and DAY_ZERO as 2; all other
 * constants stay 0.
 */
package app.base;

import com.elsadex.cadence.model.response.userinfo.TrialState;

/**
 * Switch map for trial states
 */
public final class TrialStateSwitchMap {
    /**
     * The size comes from values().length, so every constant's ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState = new int[TrialState.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.EARLY_BIRD.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$response$userinfo$TrialState[TrialState.DAY_ZERO.ordinal()] = 2;
    }
}
