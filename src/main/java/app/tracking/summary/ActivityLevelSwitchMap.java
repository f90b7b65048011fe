/*
 * Builds three ordinal-to-case-number tables, all filled in one static block when the class first
 * initializes. Two tables cover UserActivity.Level and hold identical numbers: LESS 1, SAME 2,
 * MORE 3. The third covers UserActivity.SleepQuality: BETTER 1, SAME 2, WORSE 3.
 */
package app.tracking.summary;

import com.elsadex.cadence.model.tracking.UserActivity;

/**
 * Switch maps for activity levels and sleep quality
 */
public final class ActivityLevelSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level = new int[UserActivity.Level.values().length];
    /**
     * This blank final has no initializer, so the static block must assign it, or the class would
     * not compile.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality;
    public static final int[] $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level$Other;

    static {
        // The Level constants are kept in locals so the second Level table reuses the same
        // ordinals. For example, if LESS has ordinal 0, both tables hold 1 at index 0.
        UserActivity.Level less = UserActivity.Level.LESS;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level[less.ordinal()] = 1;
        UserActivity.Level same = UserActivity.Level.SAME;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level[same.ordinal()] = 2;
        UserActivity.Level more = UserActivity.Level.MORE;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level[more.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality = new int[UserActivity.SleepQuality.values().length];
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.BETTER.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.SAME.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$SleepQuality[UserActivity.SleepQuality.WORSE.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level$Other = new int[UserActivity.Level.values().length];
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level$Other[less.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level$Other[same.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$tracking$UserActivity$Level$Other[more.ordinal()] = 3;
    }
}
