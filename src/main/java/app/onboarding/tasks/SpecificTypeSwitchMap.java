/*
 * Maps SpecificType ordinals to case numbers, with INSURANCE_APPROVAL as 1 and
 * SURGICAL_CONSULTATION as 2, filled once when the class initializes.
 */
package app.onboarding.tasks;

import com.elsadex.cadence.model.perm.tasks.SpecificType;

/**
 * Switch map for specific task types
 */
public final class SpecificTypeSwitchMap {
    /**
     * Constants not assigned below read 0, which matches neither case.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$perm$tasks$SpecificType = new int[SpecificType.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$SpecificType[SpecificType.INSURANCE_APPROVAL.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$SpecificType[SpecificType.SURGICAL_CONSULTATION.ordinal()] = 2;
    }
}
