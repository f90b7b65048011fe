/*
 * Parses timestamp strings of the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into dates, formats them as
 * US-English labels with a day suffix, and supplies a current time that a non-zero override
 * replaces.
 */
package com.elsadex.cadence.util

import android.content.Context
import app.extensions.getDaySuffix
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle
import java.util.Date
import java.util.Locale

object DateFormatter {

    fun formatDate(date: String, context: Context): String {
        val parsedDate = parseDate(date)
        val localDay = parsedDate.atStartOfDay()

        // Midnight of the day is converted with today's UTC offset before getDaySuffix picks the
        // suffix.
        val daySuffix = getDaySuffix(localDay.toInstant(OffsetDateTime.now().offset).toEpochMilli(), context)

        return "${localDay.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.US)}, " +
            "${localDay.month.getDisplayName(TextStyle.FULL, Locale.US)} ${localDay.dayOfMonth}${daySuffix}"
    }

    /**
     * The time and the literal Z must match the pattern but are then dropped, so no time-zone
     * shift is applied to the date.
     */
    fun parseDate(date: String): LocalDate =
        LocalDate.parse(date, DateTimeFormatter.ofPattern("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'"))

    // A non-zero value replaces the current system time
    private var OVERRIDE_TIME_MILLIS: Long = 0

    fun getNowMillis(): Long =
        if (OVERRIDE_TIME_MILLIS == 0L) System.currentTimeMillis() else OVERRIDE_TIME_MILLIS

    fun now(): Date = Date(getNowMillis())
}
