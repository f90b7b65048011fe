/*
 * Builds a summary UserActivity typed Goal or Assessment by the flag and stamped with the device
 * time zone id; every other field except timestamp and content is null.
 */
package com.elsadex.cadence.model.tracking

import java.util.TimeZone

fun SummaryActivity(content: String, activityTimestamp: Long, isGoal: Boolean): UserActivity =
    UserActivity(
        null,
        activityTimestamp,
        null,
        if (isGoal) UserActivity.Type.Goal else UserActivity.Type.Assessment,
        TimeZone.getDefault().id,
        null,
        null,
        null,
        null,
        null,
        content,
        null
    )
