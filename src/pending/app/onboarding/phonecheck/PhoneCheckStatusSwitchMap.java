/*
 * Maps PhoneCheckStatus ordinals to case numbers: CodeExpired is 1, CodeInvalid is 2 and
 * MaxAttemptsReached is 3.
 */
package app.onboarding.phonecheck;

import com.elsadex.cadence.model.response.PhoneCheckStatus;

/**
 * Switch map for phone check status
 */
public final class PhoneCheckStatusSwitchMap {
    /**
     * A status outside those three, including any constant added later, reads 0 and so matches no
     * numbered case.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$response$PhoneCheckStatus = new int[PhoneCheckStatus.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$response$PhoneCheckStatus[PhoneCheckStatus.CodeExpired.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$response$PhoneCheckStatus[PhoneCheckStatus.CodeInvalid.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$response$PhoneCheckStatus[PhoneCheckStatus.MaxAttemptsReached.ordinal()] = 3;
    }
}
