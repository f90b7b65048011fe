/*
 * Enumerates check-in kinds, with two variants for the previous day.
 */
package com.elsadex.track.model

enum class CheckInType {
    morning, afternoon, daily,
    yesterdayAfternoon, yesterdayDaily
}
