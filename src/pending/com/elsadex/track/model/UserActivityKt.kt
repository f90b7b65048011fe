/*
 * Maps activity, pain and sleep ratings to drawable resource ids and derives a local timestamp for
 * an activity. Each icon mapping returns null for skip or for a null rating, so callers must
 * handle a missing icon.
 */
@file:JvmName("UserActivityKt")

package com.elsadex.track.model

import com.elsadex.cadence.R
import com.elsadex.track.model.UserActivity.Level
import com.elsadex.track.model.UserActivity.SleepLevel

import timeutil.toLocalTimestamp

fun Level?.activityIcon(): Int? =
    when (this) {
        Level.more -> R.drawable.ic_activity_more
        Level.same -> R.drawable.ic_activity_same
        Level.less -> R.drawable.ic_activity_less
        else -> null
    }

fun Level?.painIcon(): Int? =
    when (this) {
        Level.more -> R.drawable.ic_pain_more
        Level.same -> R.drawable.ic_pain_same
        Level.less -> R.drawable.ic_pain_less
        else -> null
    }

fun SleepLevel?.sleepIcon(): Int? =
    when (this) {
        SleepLevel.worse -> R.drawable.ic_sleep_worse
        SleepLevel.same -> R.drawable.ic_sleep_same
        SleepLevel.better -> R.drawable.ic_sleep_better
        else -> null
    }

/**
 * Converts the stored timestamp using the activity's own zone id, which may be null.
 */
val UserActivity.localActivityTimestamp: Long
    get() = activityTimestamp.toLocalTimestamp(zoneId)
