/*
 * Maps TherapyUploadStatus ordinals to case numbers: NOT_UPLOADED is 1, INCOMPLETE is 2 and
 * UPLOADED is 3.
 */
package app.tracking.summary;

import com.elsadex.cadence.model.tracking.TherapyUploadStatus;

/**
 * Switch map for therapy upload status
 */
public final class TherapyUploadStatusSwitchMap {
    /**
     * Any status not assigned below reads 0, so a lookup with it matches none of the three cases.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$tracking$TherapyUploadStatus = new int[TherapyUploadStatus.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$tracking$TherapyUploadStatus[TherapyUploadStatus.NOT_UPLOADED.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$tracking$TherapyUploadStatus[TherapyUploadStatus.INCOMPLETE.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$tracking$TherapyUploadStatus[TherapyUploadStatus.UPLOADED.ordinal()] = 3;
    }
}
