/*
 * Holds two ordinal-to-case-number tables filled in one static block. The TrialStage table numbers
 * Scheduled through TrialDelayed as 1 to 7 in the order they are assigned, and the HealthApp table
 * numbers FITBIT as 1 and GOOGLE as 2.
 */
package app.onboarding.wearables;

import com.elsadex.cadence.model.TrialStage;
import com.elsadex.cadence.model.response.wearables.HealthApp;

/**
 * Switch maps for trial stages and health apps
 */
public final class HealthAppSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$TrialStage = new int[TrialStage.values().length];
    /**
     * This blank final must be assigned in the static block. It is created only after the
     * TrialStage table is filled, and any other HealthApp constant reads 0.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$response$wearables$HealthApp;

    static {
        // Any TrialStage not assigned here reads 0, which matches none of the seven cases.
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.Scheduled.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.InTrial.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.TrialComplete.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.EducatedLead.ordinal()] = 4;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.LegacyPatient.ordinal()] = 5;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.OpportunityCandidate.ordinal()] = 6;
        $SwitchMap$com$elsadex$cadence$model$TrialStage[TrialStage.TrialDelayed.ordinal()] = 7;
        $SwitchMap$com$elsadex$cadence$model$response$wearables$HealthApp = new int[HealthApp.values().length];
        $SwitchMap$com$elsadex$cadence$model$response$wearables$HealthApp[HealthApp.FITBIT.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$response$wearables$HealthApp[HealthApp.GOOGLE.ordinal()] = 2;
    }
}
