/*
 * Maps TaskType ordinals to case numbers 1 to 3 for YES_NO, DATE and EDUCATION. Because it indexes
 * by ordinal() at class initialization, the numbers stay attached to the right constants even if
 * the enum is reordered.
 */
package app.onboarding.tasks;

import com.elsadex.cadence.model.perm.tasks.TaskType;

/**
 * Switch map for task types
 */
public final class TaskTypeSwitchMap {
    /**
     * Any other TaskType constant stays 0.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType = new int[TaskType.values().length];

    static {
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[TaskType.YES_NO.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[TaskType.DATE.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[TaskType.EDUCATION.ordinal()] = 3;
    }
}
