/*
 * Maps UserActivity.SleepQuality ordinals to case numbers: BETTER is 1, SAME is 2 and WORSE is 3.
 */
package app.tracking.entries;

import com.elsadex.cadence.model.tracking.UserActivity;

/**
 * Switch map for sleep quality
 */
public final class SleepQualitySwitchMap {
    /**
     * The length follows values().length, so adding a constant grows the array, and the new slot
     * reads 0 until a line below assigns it.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality = new int[UserActivity.SleepQuality.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.BETTER.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.SAME.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.WORSE.ordinal()] = 3;
    }
}
