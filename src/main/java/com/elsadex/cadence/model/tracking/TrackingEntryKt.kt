/*
 * Extension helpers for daily tracking entries: emptiness checks, day and date labels relative to
 * the patient's trial, and clearing or re-stamping an entry. Day numbers and last-day checks
 * combine the entry timestamp with the patient info's trial start, end and zones. Label text comes
 * from Android string resources.
 */
package com.elsadex.cadence.model.tracking

import android.content.Context

import app.extensions.getMidnightOffset
import app.extensions.isYesterday
import app.extensions.isSameDayAsToday

import com.elsadex.cadence.R
import com.elsadex.cadence.model.response.userinfo.PatientInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.abs

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

fun zoneId(id: String) = ZoneId.of(id)

/**
 * With neither pain nor activity set, the entry is judged as a morning entry: it is empty when
 * sleep is SKIP and the morning note is blank. Otherwise pain and activity must both be SKIP with
 * a blank note. A non-skipped sleep level with any pain or activity value is never empty.
 */
fun TrackingEntry.isEmpty(): Boolean = when {
    painLevel == null && activityLevel == null -> sleepLevel == UserActivity.SleepQuality.SKIP && morningNote.isNullOrEmpty()
    sleepLevel == null -> painLevel == UserActivity.Level.SKIP && activityLevel == UserActivity.Level.SKIP && note.isNullOrEmpty()
    sleepLevel == UserActivity.SleepQuality.SKIP -> painLevel == UserActivity.Level.SKIP && activityLevel == UserActivity.Level.SKIP && note.isNullOrEmpty()
    else -> false
}

// Days between the trial start and this entry, both taken at midnight in their own time zones
fun TrackingEntry.getDay(patientInfo: PatientInfo): Int =
    abs(
        ChronoUnit.DAYS.between(
            Instant.ofEpochMilli(patientInfo.trialStart.getMidnightOffset().time)
                .atZone(zoneId(patientInfo.trialStartTZ)).toLocalDate(),
            Instant.ofEpochMilli(timestamp.getMidnightOffset().time)
                .atZone(zoneId(patientInfo.patientTZ ?: TimeZone.getDefault().id)).toLocalDate()
        ).toInt()
    )

fun TrackingEntry.getDayLabel(context: Context, patientInfo: PatientInfo): String {
    var label = context.getString(R.string.lbl_day_number, getDay(patientInfo))

    // Only one suffix is added, in this order: last trial day wins over today, and today over
    // yesterday. So a last day that falls today shows only the last-day text.
    label = when {
        isLastDayOfTrial(this, patientInfo) -> "$label (${context.getString(R.string.last_trial_day)})"
        timestamp.isSameDayAsToday() -> "$label (${context.getString(R.string.lbl_today)})"
        timestamp.isYesterday() -> "$label (${context.getString(R.string.lbl_yesterday)})"
        else -> label
    }
    return label
}

fun TrackingEntry.getDateLabel(): String = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(Date(timestamp))

private fun isLastDayOfTrial(entry: TrackingEntry, info: PatientInfo): Boolean =
    entry.timestamp.getMidnightOffset() == info.trialEnd.getMidnightOffset()

/**
 * Sleep and the morning note are ignored, so an entry with only morning data still counts as
 * missing activity data.
 */
fun TrackingEntry.missingActivityData() =
    painLevel == null && activityLevel == null && note.isNullOrEmpty()

/**
 * Marks the entry as input again and clears the sleep and evening fields; the morning note and
 * timestamp are kept.
 */
fun TrackingEntry.reset() {
    isInput = true
    sleepLevel = null
    activityLevel = null
    painLevel = null
    note = null
    requestCallback = false
}

/**
 * Takes the saved entry's timestamp, the one the entry's activities are stored under.
 */
fun TrackingEntry.setIdsAndTimeStamps(saved: TrackingEntry) {
    timestamp = saved.timestamp
}
