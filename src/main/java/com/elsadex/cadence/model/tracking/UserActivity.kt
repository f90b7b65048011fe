/*
 * Models a goal or assessment record as the server stores it, and the same type also carries the
 * daily levels and notes. Every field has a default, so a record can be built with only the fields
 * its type uses.
 */
package com.elsadex.cadence.model.tracking

/**
 * One tracked item (a goal or an assessment) as the server stores it. Callers build it
 * positionally, so the parameter order is part of its contract. activityTimestamp is epoch
 * milliseconds and zoneId the zone it was taken in.
 */
data class UserActivity(
    val id: String? = null,
    val activityTimestamp: Long = 0,
    val userId: String? = null,
    val type: Type? = null,
    val zoneId: String? = null,
    val sleepLevel: SleepQuality? = null,
    val activityLevel: Level? = null,
    val painLevel: Level? = null,
    val note: String? = null,
    val morningNote: String? = null,
    val content: String? = null,
    val requestCallback: Boolean? = null
) {
    /**
     * The two kinds of record this model carries.
     */
    enum class Type { Goal, Assessment }

    /**
     * SKIP is an answer (the patient skipped the question), unlike null, which means unanswered.
     */
    enum class Level { LESS, SAME, MORE, SKIP }

    /**
     * Sleep has its own scale, BETTER, SAME or WORSE, and SKIP means the same here as in Level.
     */
    enum class SleepQuality { BETTER, SAME, WORSE, SKIP }
}
