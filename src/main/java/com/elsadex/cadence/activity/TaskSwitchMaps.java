package com.elsadex.cadence.activity;

import com.elsadex.cadence.model.perm.tasks.TaskStatus;
import com.elsadex.cadence.model.perm.tasks.TaskType;

// Ordinal-to-case lookup tables for switches over TaskType and TaskStatus.
public final class TaskSwitchMaps {
    /**
     * The table is sized by values().length, so every ordinal is a valid index. Any TaskType
     * constant not set below keeps Java's default 0, which matches no case number.
     */
    public static final int[] $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType = new int[TaskType.values().length];
    public static final int[] $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType$;
    public static final int[] $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskStatus;

    static {
        TaskType yesNo = TaskType.YES_NO;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[yesNo.ordinal()] = 1;
        TaskType date = TaskType.DATE;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[date.ordinal()] = 2;
        TaskType education = TaskType.EDUCATION;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType[education.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType$ = new int[TaskType.values().length];
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType$[yesNo.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType$[date.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskType$[education.ordinal()] = 3;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskStatus = new int[TaskStatus.values().length];
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskStatus[TaskStatus.TODO.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$perm$tasks$TaskStatus[TaskStatus.DONE.ordinal()] = 2;
    }
}
