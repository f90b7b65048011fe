/*
 * Derives trial progress from a patient's epoch-millisecond start and end times, each read as a
 * calendar date in its own stored zone. The trial day and duration feed the trial state and the
 * upload and day-zero flags. Each getter recomputes from the current clock on every read, so
 * values change as days pass.
 */
package com.elsadex.cadence.model.response.userinfo

import com.elsadex.cadence.model.tracking.zoneId
import com.elsadex.cadence.util.DateFormatter

import kotlin.math.max

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

/**
 * Today is taken in the device zone, not the start zone. A start on 10 March and today on 12 March
 * gives 2; before the start the result is negative.
 */
val PatientInfo.trialDay: Int
    get() {
        val trialStartDate = Instant.ofEpochMilli(trialStart).atZone(zoneId(trialStartTZ)).toLocalDate()
        val todayDate = Instant.ofEpochMilli(DateFormatter.getNowMillis()).atZone(ZoneId.systemDefault()).toLocalDate()

        return ChronoUnit.DAYS.between(trialStartDate, todayDate).toInt()
    }

val PatientInfo.trialDurationDays: Int
    get() {
        val trialStartDate = Instant.ofEpochMilli(trialStart).atZone(zoneId(trialStartTZ)).toLocalDate()
        val trialEndDate = Instant.ofEpochMilli(trialEnd).atZone(zoneId(trialEndTZ)).toLocalDate()

        return max(ChronoUnit.DAYS.between(trialStartDate, trialEndDate).toInt(), 0)
    }

/**
 * Day 0 has its own state, so IN_TRIAL covers days 1 through the duration. With a 14-day trial,
 * day 15 is TRIAL_OVER.
 */
val PatientInfo.trialState: TrialState
    get() = when {
        trialDay < 0 -> TrialState.EARLY_BIRD
        trialDay == 0 -> TrialState.DAY_ZERO
        trialDay in (1..trialDurationDays) -> TrialState.IN_TRIAL
        else -> TrialState.TRIAL_OVER
    }

fun PatientInfo.hasNoTrialDates() = trialStart == 0L && trialEnd == 0L

val PatientInfo.isTherapyUploadTime: Boolean
    get() = trialDay >= trialDurationDays - 1

val PatientInfo.isDayZero: Boolean
    get() = trialDay == 0

val PatientInfo.isDayBeforeLastDayOfTrial: Boolean
    get() = trialDay == trialDurationDays - 1
