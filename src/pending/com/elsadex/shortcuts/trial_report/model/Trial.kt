/*
 * Keeps a trial's start and end as epoch milliseconds plus optional zone IDs, and formats each as
 * a yyyy-MM-dd date in that zone.
 */
package com.elsadex.shortcuts.trial_report.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal data class Trial(
    val endDate: Long = 0,
    val endDateZoneId: String? = null,
    val startDate: Long = 0,
    val startDateZoneId: String? = null,
) {
    val localEndDate: String
        get() {
            val instant = Instant.ofEpochMilli(endDate)
            // A null ID falls back to the device default zone, and an ID that ZoneId.of cannot
            // parse throws DateTimeException. The default 0 with zone UTC gives 1970-01-01.
            val zone = endDateZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
            return instant.atZone(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        }

    val localStartDate: String
        get() {
            val instant = Instant.ofEpochMilli(startDate)
            val zone = startDateZoneId?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
            return instant.atZone(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        }
}
